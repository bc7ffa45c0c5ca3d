/*
 * Click handler for one sub-type button: it keeps the button's position in the list and passes it
 * to the owning screen's selectPayType when tapped.
 */
package com.peldenix.txipay;

import android.view.View;

final class ChildSelectClickListener implements View.OnClickListener {
	
    private final int index;
    final TxChildSelect select;

    ChildSelectClickListener(TxChildSelect txChildSelect, int i)
    {
        select = txChildSelect;
        index = i;
    }

    @Override
	public final void onClick(View v) {
        select.selectPayType(index);
    }
}
