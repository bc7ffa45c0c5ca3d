/*
 * Click handler for the alert built by PayViewBase.showDialog: it closes the dialog, then leaves
 * the page only when exitOnClick is true.
 */
package com.unionpay.mpay.views;

import android.view.View;

final class ErrorDialogListener implements View.OnClickListener {

	final boolean exitOnClick;
	final PayViewBase owner;

	ErrorDialogListener(PayViewBase view, boolean exitOnClick) {
		super();
		owner = view;
		this.exitOnClick = exitOnClick;

	}

	@Override
	public final void onClick(View view) {
		owner.dismissDialog();
		if (exitOnClick) {
			owner.exitPage();
		}
	}
}
