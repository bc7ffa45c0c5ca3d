/*
 * Receives PayController's reply for TxUnionPay and either launches the UnionPay plugin with the
 * trimmed payToken or shows msg.obj and finishes.
 */
package com.peldenix.unionpay;

import android.os.Handler;
import android.os.Message;

import com.unionpay.UPPayAssistEx;
import com.peldenix.base.TxPaySdk;

final class UnionPayHandler extends Handler {
	final TxUnionPay activity;
	
	UnionPayHandler(TxUnionPay activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		TxPaySdk.dismissLoading();
		activity.tn = TxPaySdk.payToken.trim();
		if (msg.what == 1 && !activity.tn.equals("")) {// 生成交易流水号
			int result = UPPayAssistEx.startPay(activity, null,null,activity.tn, activity.serverMode);
			// Results -1 and 2 are treated as the plugin missing and prompt its installation.
			if (result == -1
					|| result == 2) {// 检测银联控件
				TxPaySdk.showInstallDialog(activity, "银联卡","UPPayPluginEx.apk");
			}
			else{
				TxPaySdk.showToast(activity, "初始化成功");
			}
		}
		else {
			TxPaySdk.showMessageDialog(activity, msg.obj.toString(), "finish");
		}
	}
}
