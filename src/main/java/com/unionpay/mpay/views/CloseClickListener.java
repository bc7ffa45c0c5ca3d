/*
 * Handles the second button of the bank list's exit dialog by closing the dialog and leaving the
 * page open.
 */
package com.unionpay.mpay.views;

import android.view.View;

final class  CloseClickListener implements View.OnClickListener {
    final BankListView bankListView;

    CloseClickListener(BankListView view) {
        this.bankListView = view;
    }

    @Override
    public final void onClick(View view) {
        this.bankListView.dismissDialog();
    }
}
