/*
 * Runs one Alipay payment in three steps. onCreate first checks that the Alipay service package is
 * installed; if it is not, it offers an install dialog and goes no further. Otherwise
 * PayController adds the order, and its reply reaches handleMessage. That message builds the
 * signed order string and hands it to AlixPayConnection. The service's reply then comes back here
 * as ALIX_PAY_END, which starts the payment-result query.
 */
package com.peldenix.alipay;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.peldenix.base.PayController;
import com.peldenix.base.TxBaseActivity;
import com.peldenix.base.TxPaySdk;

/**
 * 支付宝支付（payType 101）
 * 添加订单 → 调用支付宝安全支付服务 → 向支付服务器查询订单支付结果
 */
public class TxAliPay extends TxBaseActivity implements Handler.Callback {
	/**
	 * 订单添加成功
	 */
	private static final int ORDER_ADDED = 1;
	/**
	 * 支付宝安全支付服务返回
	 */
	private static final int ALIX_PAY_END = 2;

	private final Handler handler = new Handler(this);
	private final AlixPayConnection alixPayConnection = new AlixPayConnection();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (TxPaySdk.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {//强制横屏
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		try {
			// 未安装支付宝安全支付服务时抛出NameNotFoundException
			this.getPackageManager().getApplicationInfo(AlixPayConnection.SERVICE_PACKAGE, PackageManager.GET_UNINSTALLED_PACKAGES);
			//添加订单
			new PayController(this, handler).startRequest(1);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			TxPaySdk.showInstallDialog(this, "支付宝", "alipay.apk");
		}
	}

	@Override
	public boolean handleMessage(Message message) {
		// The loading indicator is dismissed for every message, before the what check.
		TxPaySdk.dismissLoading();
		if (message.what == ORDER_ADDED) {
			// 订单remark的两部分：订单信息（alipayOrderInfo）和签名（alipaySign）
			String orderInfo = TxPaySdk.alipayOrderInfo + "&sign=\"" + TxPaySdk.alipaySign + "\"";
			alixPayConnection.pay(orderInfo, handler, ALIX_PAY_END, this);
		} else if (message.what == ALIX_PAY_END) {
			TxPaySdk.logDebug(AlixPayConnection.logTag, String.valueOf(message.obj));
			//查询支付结果
			new PayController(this, handler).startRequest(2);
		}
		// Returns true for all messages; any what other than the two handled ones only closes the
		// loading indicator.
		return true;
	}
}
