package com.unionpay.mpay.views;

import android.view.View;

import com.unionpay.mpay.languages.LocaleStrings;
import com.unionpay.mpay.utils.UPLog;

final class DeleteCardListener implements android.view.View.OnClickListener {
	DeleteCardListener(InfoView view) {
		owner = view;
	}

	/**
	 * Closes the options dialog, blocks back and shows progress; the result arrives in
	 * InfoView.onResponse. cardId is null if the selected entry cannot be read.
	 */
	public final void onClick(View view) {
		owner.dismissDialog();
		owner.canGoBack = false;
		owner.dialog.showProgress(LocaleStrings.current.processingMessage);
		String cardId = owner.getSelectedCardId();
		UPLog.debug("uppay", "delete card id=" + cardId);
		owner.engine.deleteCard(cardId);
	}

	final InfoView owner;
}
