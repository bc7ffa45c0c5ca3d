/*
 * Handles a tap on a card's delete button in InfoView. It takes the card index from the button's
 * tag, wires DeleteCardListener and the cancel listener to the dialog buttons, and only then shows
 * the confirmation.
 */
package com.unionpay.mpay.views;

import android.view.View;

import com.unionpay.mpay.languages.LocaleStrings;

final class CardOptionsListener implements View.OnClickListener {

	CardOptionsListener(InfoView view) {
		owner = view;
	}

	public final void onClick(View view) {
		owner.selectedIndex = ((Integer)view.getTag()).intValue();
		owner.dialog.setButtonListeners(owner.deleteConfirmListener, owner.deleteCancelListener);
		owner.dialog.showConfirm(LocaleStrings.current.optionsTitle, LocaleStrings.current.deleteMessage, LocaleStrings.current.deleteOption, LocaleStrings.current.cancelOption);
	}

	final InfoView owner;
}
