/*
 * Handles a tap on the agreement text in RulesView: it closes an open PIN keyboard, hides the soft
 * input of the view's window, then opens page type 7.
 */
package com.unionpay.mpay.views;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class AgreementLinkListener implements View.OnClickListener {

	AgreementLinkListener(RulesView view) {
		owner = view;
	}

	public final void onClick(View view) {
		owner.handlePinInput();
		InputMethodManager inputManager = (InputMethodManager)owner.context.getSystemService("input_method");
		inputManager.hideSoftInputFromWindow(owner.getWindowToken(), 0);
		owner.openPageForType(7);
	}

	final RulesView owner;
}
