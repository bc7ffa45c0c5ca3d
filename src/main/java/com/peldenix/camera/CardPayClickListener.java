/*
 * Positive button of the recognition dialog: it hands the card number and password last stored in
 * TxPaySdk back to the starting activity with result code 1 and closes the camera screen.
 */
package com.peldenix.camera;

import android.content.DialogInterface;
import android.content.Intent;

import com.peldenix.base.TxPaySdk;
import com.peldenix.cardpay.TxCardPay;

final class CardPayClickListener implements DialogInterface.OnClickListener {
	final RecognizeResultHandler resultHandler;
	
	CardPayClickListener(RecognizeResultHandler resultHandler) {
		this.resultHandler = resultHandler;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// setResult does not launch TxCardPay; the intent only carries the two extras back to the
		// caller.
		Intent intent = new Intent(resultHandler.activity, TxCardPay.class);
		intent.putExtra("strCardNo", TxPaySdk.recognizedCardNo);
		intent.putExtra("strCardPwd", TxPaySdk.recognizedCardPwd);
		resultHandler.activity.setResult(1, intent);
		resultHandler.activity.finish();

	}
}
