/*
 * Keeps one loading dialog in a static field. showProgress builds it with the bDialog theme and
 * the progress layout, updateMessage changes its text, and dismissProgress closes it and clears
 * the field. updateMessage reads current without a null check, so it must come after showProgress
 * and before dismissProgress. showProgress does not show the dialog; the caller shows the returned
 * one.
 */
package com.peldenix.base;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldenix.txipay.R;

public final class LoadingDialog extends Dialog {

	private static LoadingDialog current = null;

	public LoadingDialog(Context context) {
		super(context);
	}

	// 使用 bDialog 主题的构造
	private LoadingDialog(Context context, byte themed) {
		super(context, R.style.bDialog);
	}

	public static LoadingDialog showProgress(Context context) {
		current = new LoadingDialog(context, (byte) 0);
		current.setContentView(R.layout.txipay_progress_dialog);
		WindowManager.LayoutParams params = current.getWindow().getAttributes();
		params.gravity = Gravity.CENTER;
		return current;
	}

	public static LoadingDialog updateMessage(String msg) {
		TextView msgTv = (TextView) current.findViewById(R.id.id_tv_loadingmsg);
		// A layout without the message view leaves the text unchanged.
		if (msgTv != null) {
			msgTv.setText(msg);
		}
		return current;
	}

	public static void dismissProgress() {
		if (current != null) {
			current.dismiss();
			// Clearing the field lets a second call do nothing.
			current = null;
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Starts the frame animation set as the image's background on each focus change, using the
		// static dialog rather than this one.
		if (current != null) {
			ImageView imageView = (ImageView) current
					.findViewById(R.id.loadingImageView);
			AnimationDrawable animation = (AnimationDrawable) imageView
					.getBackground();
			animation.start();
		}
	}
}
