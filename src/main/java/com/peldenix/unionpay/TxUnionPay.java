/*
 * Activity that checks for the UnionPay plugin, starts the order request through PayController
 * with UnionPayHandler as callback, and maps the plugin's returned pay_result into TxPaySdk's
 * payMessage and payResultCode.
 */
package com.peldenix.unionpay;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;

import com.peldenix.base.TxBaseActivity;
import com.peldenix.base.PayController;
import com.peldenix.base.TxPaySdk;

public class TxUnionPay extends TxBaseActivity {
	/**
	 * Filled by UnionPayHandler from payToken before startPay reads it.
	 */
	String tn ="";
	String serverMode = "00";
	private Handler handler = new UnionPayHandler(this);
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String str;
		// 支付控件返回字符串:success、fail、cancel
		if (data == null) {
			// A null result Intent closes the activity without recording any result.
			finish();
		} else {
			str = data.getExtras().getString("pay_result");
			if (str.equalsIgnoreCase("success")) {					
				TxPaySdk.payMessage = "支付成功！";
				TxPaySdk.payResultCode = 1;
			} else if (str.equalsIgnoreCase("fail")) {
				TxPaySdk.payMessage = "支付失败！银联卡支付插件返回：支付失败！";
				TxPaySdk.payResultCode = 2;
			} else if (str.equalsIgnoreCase("cancel")) {
				TxPaySdk.payMessage = "支付失败！原因 ：用户取消了支付";
				TxPaySdk.payResultCode = 2;
			}					
			// An unrecognized pay_result leaves payResultCode at its earlier value; code 1 leads
			// to the notifymch action, anything else to finish.
			if (TxPaySdk.payResultCode == 1) {
				TxPaySdk.showMessageDialog(this, TxPaySdk.payMessage, "notifymch");
			} else {
				TxPaySdk.showMessageDialog(this, TxPaySdk.payMessage, "finish");
			}
		}
	}


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);          
        if (TxPaySdk.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {//强制横屏
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		// The package lookup throws NameNotFoundException when the plugin is absent, so
		// startRequest(1) runs only when it is installed; otherwise the install dialog is shown.
		try {
			// 未安装银联插件时抛出NameNotFoundException
			this.getPackageManager()
					.getApplicationInfo("com.unionpay.uppay",
							PackageManager.GET_UNINSTALLED_PACKAGES).equals("");
			//进行交易
			new PayController(this,handler).startRequest(1);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			TxPaySdk.showInstallDialog(this, "银联卡","UPPayPluginEx.apk");
		}			
    }
}
