/*
 * Forwards a click on a bank entry to BankPanel.selectBank, passing the value string fixed when
 * the listener was made.
 */
package com.unionpay.mpay.views;

import android.view.View;

final class BankClickListener implements View.OnClickListener {
	final String value;
    final BankPanel bankPanel;

    BankClickListener(BankPanel panel, String value) {
    	this.bankPanel = panel;
        this.value = value;
    }

	@Override
    public final void onClick(View view) {
        this.bankPanel.selectBank(this.value);
    }
}
