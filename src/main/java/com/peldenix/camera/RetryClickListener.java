/*
 * Negative button of the result dialog: it closes the dialog and calls the activity's onResume
 * directly, which builds a new camera manager and reopens the camera.
 */
package com.peldenix.camera;

import android.content.DialogInterface;

final class RetryClickListener implements DialogInterface.OnClickListener {
	final RecognizeResultHandler resultHandler;
	
	RetryClickListener(RecognizeResultHandler resultHandler) {
		this.resultHandler = resultHandler;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		resultHandler.activity.onResume();
	}
}
