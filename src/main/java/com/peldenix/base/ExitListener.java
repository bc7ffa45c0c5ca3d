/*
 * Closes the dialog, lets TxPaySdk.handlePayState act on the activity, then ends the process with
 * System.exit(0).
 */
package com.peldenix.base;

import android.app.Activity;
import android.content.DialogInterface;

final class ExitListener implements DialogInterface.OnClickListener {
	private final Activity activity;
	
	ExitListener(Activity activity) {
		this.activity=activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		TxPaySdk.handlePayState(activity);
		System.exit(0);
	}
}
