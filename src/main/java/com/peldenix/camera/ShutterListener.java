/*
 * Shutter callback handed to Camera.takePicture; onShutter performs no work.
 */
package com.peldenix.camera;

import android.hardware.Camera;

/**
 * 快门回调
 */
final class ShutterListener implements Camera.ShutterCallback {
	/** 引用Activity*/
	final TxCameraActivity activity;
	
	ShutterListener(TxCameraActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onShutter() {
	}
}
