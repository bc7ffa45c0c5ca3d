/*
 * A dialog button listener for TxCardPay that closes the dialog it is attached to and does nothing
 * else.
 */
package com.peldenix.cardpay;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener {
	final TxCardPay activity;

	DismissDialogListener(TxCardPay activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
