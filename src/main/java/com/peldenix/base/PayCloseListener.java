/*
 * Closes the dialog and does nothing more.
 */
package com.peldenix.base;

import android.content.DialogInterface;

final class PayCloseListener implements DialogInterface.OnClickListener {
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
