package com.unionpay.mpay.views;

import android.view.View;

/**
 * Dialog button handler: always dismisses, and exits the page only when built with exitOnClick.
 */
final class ErrorDialogListener implements View.OnClickListener {

	final boolean exitOnClick;
	final PayViewBase owner;

	ErrorDialogListener(PayViewBase payviewbase, boolean flag) {
		super();
		owner = payviewbase;
		exitOnClick = flag;

	}

	@Override
	public final void onClick(View view) {
		owner.dismissDialog();
		if (exitOnClick) {
			owner.exitPage();
		}
	}
}
