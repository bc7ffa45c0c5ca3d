/*
 * A tap only shows a message with the order total converted from cents to yuan.
 * TxPaySdk.cardFaceValue is left unchanged, so nothing is selected.
 */
package com.peldenix.cardpay;

import android.view.View;

import com.peldenix.base.TxPaySdk;

/**
 * 面值按钮点击（面值小于订单金额）
 */
final class NotEnoughPayListener implements View.OnClickListener {
	final TxCardPay activity;

	NotEnoughPayListener(TxCardPay activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		TxPaySdk.showMessageDialog(activity, "该卡面值不足以支付本次订单（" + TxPaySdk.centsToYuan(TxPaySdk.totalPayFee) + "元），请选择更大面值的卡！", null);
	}
}
