/*
 * Closes the dialog and finishes the activity; unless TxPaySdk.parentPayType is 12, it also ends
 * the process with System.exit(0).
 */
package com.peldenix.base;

import android.app.Activity;
import android.content.DialogInterface;

final class InstallCancelListener implements DialogInterface.OnClickListener {

	 private final Activity activity;
	 
	 InstallCancelListener(Activity activity){
		 this.activity=activity;
	 }
	 
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.finish();
		if(TxPaySdk.parentPayType!=12) System.exit(0);
	}
}
