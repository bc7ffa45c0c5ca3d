/*
 * Closes the dialog and does nothing more; PayCancelListener uses it as the back button of its
 * login prompt.
 */
package com.peldenix.base;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
	final PayCancelListener owner;

	DismissClickListener(PayCancelListener owner) {
		this.owner=owner;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
