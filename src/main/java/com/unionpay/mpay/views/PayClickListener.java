/*
 * Starts the bank-list request when the pay button is clicked. Clicks are ignored while a dialog
 * is showing, so repeated taps send no duplicate request.
 */
package com.unionpay.mpay.views;

import android.view.View;

import com.unionpay.mpay.languages.LocaleStrings;

final class  PayClickListener implements View.OnClickListener {
	final BankListView bankListView;

	PayClickListener(BankListView view) {
		this.bankListView = view;
	}

	@Override
	public final void onClick(View view) {
		if (!this.bankListView.isDialogShowing()) {
			this.bankListView.dialog.showProgress(LocaleStrings.current.loadingText);
			// Back navigation is blocked while the request is pending. A valid session requests
			// banks; otherwise rules are requested with column 0 of the selected card.
			this.bankListView.canGoBack = false;
			if (this.bankListView.isSessionValid()) {
				this.bankListView.engine.requestBanks();
			} else {
				this.bankListView.engine.requestRules(this.bankListView.getSelectedValue(0));
			}

		}
	}
}
