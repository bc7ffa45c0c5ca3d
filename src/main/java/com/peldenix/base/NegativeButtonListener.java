/*
 * View click handler that forwards to the builder's negative dialog listener, passing
 * BackBlockingDialog.instance as the dialog and BUTTON_NEGATIVE as the button.
 */
package com.peldenix.base;

import android.content.DialogInterface;
import android.view.View;

final class NegativeButtonListener implements View.OnClickListener {
	final AlertDialogBuilder builder;
	
	NegativeButtonListener(AlertDialogBuilder dialogBuilder){
		builder=dialogBuilder;
	}
	
	@Override
	public void onClick(View v) {
		// negativeListener must be set before a click, or the call fails.
		DialogInterface.OnClickListener listener = builder.negativeListener;
		listener.onClick(BackBlockingDialog.instance, DialogInterface.BUTTON_NEGATIVE);
	}
}
