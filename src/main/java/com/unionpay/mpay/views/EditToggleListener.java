/*
 * Flips InfoView between browse and edit mode on a title tap, then redraws the labels and delete
 * buttons.
 */
package com.unionpay.mpay.views;

import android.view.View;

final class EditToggleListener implements View.OnClickListener {

	EditToggleListener(InfoView view) {
		owner = view;
	}

	public final void onClick(View view) {
		owner.isEditing = !owner.isEditing;
		owner.refreshLabels();
	}

	final InfoView owner;
}
