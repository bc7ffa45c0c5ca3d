/*
 * Receives the reply to the card-pay add-order request. The loading indicator is dismissed first.
 * what 1 hands over to TxCardPay.submitPayment, and any other what shows message.obj, so failures
 * must carry a non-null obj.
 */
package com.peldenix.cardpay;

import android.os.Handler;
import android.os.Message;

import com.peldenix.base.TxPaySdk;

/**
 * "确定支付"后订单添加（send_order_info type=add）的结果
 */
final class PayResultHandler extends Handler {
	final TxCardPay activity;

	PayResultHandler(TxCardPay activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message message) {
		TxPaySdk.dismissLoading();
		if (message.what == 1) {
			// 订单已添加，后台提交后查询支付结果
			activity.submitPayment();
		} else {
			TxPaySdk.showMessageDialog(activity, message.obj.toString(), null);
		}
	}
}
