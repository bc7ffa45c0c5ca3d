/*
 * Moves the scan screen through the PREVIEW, SUCCESS and DONE states. Because state starts at
 * SUCCESS, the constructor starts the preview and at once enters PREVIEW with a focus request.
 * auto_focus messages re-request focus only in PREVIEW, so a decode success pauses focusing until
 * restart_preview arrives. quitSynchronously sets DONE and drops any pending decode results.
 */
package com.peldenix.camera;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.peldenix.base.TxPaySdk;
import com.peldenix.txipay.R;

public final class CaptureHandler extends Handler {

	private final TxCameraActivity activity;
	private State state;
	private final CameraManager cameraManager;

	public CaptureHandler(TxCameraActivity activity, CameraManager cameraManager) {

		this.activity = activity;
		state = State.SUCCESS;
		this.cameraManager = cameraManager;
		cameraManager.startPreview();
		restartPreviewAndDecode();
	}

	/**
	 * 处理信息（摄像头）
	 */
	@Override
	public final void handleMessage(Message message) {

		switch (message.what) {
		case R.id.auto_focus:
			if (state == State.PREVIEW) {
				cameraManager.requestAutoFocus(this);
			}
			break;
		case R.id.return_scan_result:
			activity.setResult(Activity.RESULT_OK, (Intent) message.obj);
			activity.finish();
			break;
		// Opens the URL carried in message.obj with a view intent, as a new document.
		case R.id.launch_product_query:
			String url = (String) message.obj;
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
			activity.startActivity(intent);
			break;
		case R.id.decode_succeeded:
			state = State.SUCCESS;
			TxPaySdk.showLoading(activity,null);
			break;
		case R.id.decode_failed:
			state = State.PREVIEW;
			break;
		case R.id.decode_Cardfailed:
			state = State.PREVIEW;
			activity.clearResults();
			break;
		case R.id.decode_Manually:
			state = State.PREVIEW;
			break;
		case R.id.restart_preview:
			restartPreviewAndDecode();
			activity.clearResults();
			break;
		}
	}
	/**
	 * 重启拍照
	 */
	private void restartPreviewAndDecode() {
		// Acts only when leaving SUCCESS; a restart while already in PREVIEW, or after DONE, does
		// nothing.
		if (state == State.SUCCESS) {
			state = State.PREVIEW;
			cameraManager.requestAutoFocus(this);
			activity.clearPreviewBitmap();
		}
	}
	/**
	 * 摧毁信息
	 */
	public final void quitSynchronously() {
		// Besides stopping the preview, DONE makes later auto_focus messages be ignored until a
		// decode message sets PREVIEW again.
		state = State.DONE;
		cameraManager.stopPreview();
		removeMessages(R.id.decode_succeeded);
		removeMessages(R.id.decode_failed);
		removeMessages(R.id.decode_Manually);
		removeMessages(R.id.decode_Cardfailed);
	}

}
