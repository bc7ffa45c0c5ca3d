/*
 * Forwards one autofocus result per setTarget call: the success flag goes to the chosen handler as
 * message messageId, delayed by 1500 ms.
 */
package com.peldenix.camera;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;

/**
 * 进行对焦处理
 *
 */
final class FocusCallbackImpl implements Camera.AutoFocusCallback {
	private Handler handler;
	private int messageId;

	final void setTarget(Handler handler, int messageId) {
		this.handler = handler;
		this.messageId = messageId;
	}

	@Override
	public final void onAutoFocus(boolean success, Camera camera) {
		if (handler != null) {

			Message message = handler.obtainMessage(messageId, success);
			handler.sendMessageDelayed(message, 1500L);
			// Cleared so later focus callbacks are dropped until setTarget runs again.
			handler = null;
		}
	}
}
