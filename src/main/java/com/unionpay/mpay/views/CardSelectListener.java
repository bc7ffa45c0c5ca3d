/*
 * Handles a tap on a card row or the add button in InfoView; outside edit mode the tapped index
 * becomes the payment's selection and the page goes back.
 */
package com.unionpay.mpay.views;

import android.view.View;

final class CardSelectListener implements View.OnClickListener {
	CardSelectListener(InfoView view) {
		owner = view;
	}

	public final void onClick(View view) {
		owner.selectedIndex = ((Integer)view.getTag()).intValue();
		if(!owner.isEditing) {
			owner.payData.selectedIndex = owner.selectedIndex;
			owner.goBack();
		}
	}

	final InfoView owner;
}
