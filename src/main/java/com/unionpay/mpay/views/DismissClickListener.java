/*
 * Closes the root-device alert shown by the BankListView constructor.
 */
package com.unionpay.mpay.views;

import android.view.View;

final class DismissClickListener implements View.OnClickListener {
	final BankListView bankListView;

	DismissClickListener(BankListView view) {
		this.bankListView = view;
	}

	@Override
	public final void onClick(View view) {
		this.bankListView.dismissDialog();
	}
}
