/*
 * Runs when the first button of the exit dialog from BankListView.onBackPressed is clicked: closes
 * the dialog, records a "cancel" result, then leaves the page.
 */
package com.unionpay.mpay.views;

import android.view.View;

final class BackClickListener implements View.OnClickListener {
	final BankListView bankListView;

	BackClickListener(BankListView view) {
		this.bankListView = view;
	}

	@Override
	public final void onClick(View view) {
		this.bankListView.dismissDialog();
		this.bankListView.payData.request.result = "cancel";
		this.bankListView.exitPage();
	}
}
