/*
 * Opens page type 3 from the bank list's saved-card info panel when the panel is clicked.
 */
package com.unionpay.mpay.views;

import android.view.View;

final class DetailClickListener implements View.OnClickListener {
    final BankListView bankListView;

    DetailClickListener(BankListView view) {
        this.bankListView = view;
    }

    @Override
    public final void onClick(View view) {
        this.bankListView.openPageForType(3);
    }
}
