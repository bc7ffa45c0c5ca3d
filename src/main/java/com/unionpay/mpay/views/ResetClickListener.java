/*
 * Resets the BankPanel and then closes its dialog when the reset button is clicked.
 */
package com.unionpay.mpay.views;

import android.view.View;

final class ResetClickListener implements View.OnClickListener {
	final BankPanel bankPanel;

    ResetClickListener(BankPanel panel) {
    	this.bankPanel = panel;
    }

	@Override
    public final void onClick(View view) {
        this.bankPanel.reset();
        this.bankPanel.dismissDialog();
    }
}
