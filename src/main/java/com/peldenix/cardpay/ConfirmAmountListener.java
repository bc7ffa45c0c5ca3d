/*
 * Handles a tap on a face-value button large enough for the order. The face buttons have IDs
 * baseButtonId + i. The loop resets every one of them, and the tapped one is greyed.
 */
package com.peldenix.cardpay;

import android.view.View;
import android.widget.Button;

import com.peldenix.base.TxPaySdk;
import com.peldenix.txipay.R;

/**
 * 面值按钮点击（面值不小于订单金额）：记录所选面值（元）
 */
final class ConfirmAmountListener implements View.OnClickListener {
	final TxCardPay activity;
	private final int partsLength;
	private final Button faceButton;

	ConfirmAmountListener(TxCardPay activity, int partsLength, Button faceButton) {
		this.activity = activity;
		this.partsLength = partsLength;
		this.faceButton = faceButton;
	}

	@Override
	public final void onClick(View view) {
		for (int i = 0; i < partsLength; i++) {
			View other = activity.findViewById(activity.baseButtonId + i);
			if (other != null) {
				other.setBackgroundResource(R.drawable.txipay_btn_white_normal);
			}
		}
		faceButton.setBackgroundResource(R.drawable.txipay_btn_gray);
		// The ID offset indexes resultParts. For example, with baseButtonId 1000, a tap on ID 1002
		// reads resultParts[2], and "50" stores 50.
		TxPaySdk.cardFaceValue = Integer.parseInt(TxPaySdk.resultParts[faceButton.getId() - activity.baseButtonId]);
	}
}
