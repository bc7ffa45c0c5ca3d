/*
 * Builds a fresh white vertical layout on every show call and swaps it into one untitled Dialog:
 * an optional title, a body row with an optional spinner before the message, then a row of up to
 * two buttons. setButtonListeners stores the listeners, and show reads them only while building
 * the buttons. So they must be set before the show call that should use them, and they stay in
 * effect for later calls until replaced.
 */
package com.unionpay.mpay.widgets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.unionpay.mpay.global.ScreenConstants;

/**
 * One dialog per page, refilled by each show call, also while it is showing. It cannot be
 * cancelled with back. A button whose listener is null just closes it.
 */
public final class DialogWidget {
	private final Dialog dialog;
	private View.OnClickListener positiveListener = null;
	private View.OnClickListener negativeListener = null;

	public DialogWidget(Context context) {
		dialog = new Dialog(context);
		// Android needs window features requested before any content view is set, so this cannot
		// wait until show.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// With cancellable off, neither back nor a tap outside closes the dialog; only dismiss or
		// a button does.
		dialog.setCancelable(false);
	}

	public boolean isShowing() {
		return dialog.isShowing();
	}

	public void dismiss() {
		dialog.dismiss();
	}

	/**
	 * Listeners of the buttons of the next showAlert or showConfirm.
	 */
	public void setButtonListeners(View.OnClickListener positive, View.OnClickListener negative) {
		positiveListener = positive;
		negativeListener = negative;
	}

	public void showAlert(String title, String message, String button) {
		show(title, message, button, null, false);
	}

	public void showConfirm(String title, String message, String positive, String negative) {
		show(title, message, positive, negative, false);
	}

	/**
	 * A spinner and the message, with no buttons.
	 */
	public void showProgress(String message) {
		show(null, message, null, null, true);
	}

	/**
	 * Each call replaces the whole content view, so a progress dialog turns into an alert in the
	 * same window. A null title, positive or negative leaves that view out; with both button texts
	 * null the button row stays empty.
	 */
	private void show(String title, String message, String positive, String negative, boolean progress) {
		Context context = dialog.getContext();
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.WHITE);
		layout.setPadding(ScreenConstants.padding, ScreenConstants.padding, ScreenConstants.padding, ScreenConstants.padding);
		if (title != null) {
			layout.addView(text(context, title, 20));
		}
		LinearLayout body = new LinearLayout(context);
		body.setGravity(Gravity.CENTER_VERTICAL);
		if (progress) {
			body.addView(new ProgressBar(context));
		}
		body.addView(text(context, message, 16));
		layout.addView(body);
		LinearLayout buttons = new LinearLayout(context);
		if (positive != null) {
			// Width 0 with weight 1 splits the row evenly: one button fills it, two take half
			// each.
			buttons.addView(button(context, positive, positiveListener), new LinearLayout.LayoutParams(0, ScreenConstants.itemHeight, 1));
		}
		if (negative != null) {
			buttons.addView(button(context, negative, negativeListener), new LinearLayout.LayoutParams(0, ScreenConstants.itemHeight, 1));
		}
		layout.addView(buttons);
		dialog.setContentView(layout);
		dialog.show();
	}

	private static TextView text(Context context, String text, int size) {
		TextView view = new TextView(context);
		view.setText(text);
		view.setTextSize(size);
		view.setTextColor(0xff333333);
		view.setPadding(ScreenConstants.smallGap, ScreenConstants.smallGap, ScreenConstants.smallGap, ScreenConstants.smallGap);
		return view;
	}

	/**
	 * Not static, because a null listener falls back to this widget's dismiss. The listener is
	 * captured now, so later setButtonListeners calls do not change buttons already shown.
	 */
	private TextView button(Context context, String text, final View.OnClickListener listener) {
		TextView button = text(context, text, 18);
		button.setGravity(Gravity.CENTER);
		button.setTextColor(0xff004989);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (listener != null) {
					listener.onClick(view);
				} else {
					dismiss();
				}
			}
		});
		return button;
	}
}
