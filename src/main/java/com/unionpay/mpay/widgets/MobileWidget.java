/*
 * Mobile number row with a phone input that the page can fill and lock.
 */
package com.unionpay.mpay.widgets;

import android.content.Context;
import android.text.InputType;

import org.json.JSONObject;

public final class MobileWidget extends SensitiveWidget {
	public MobileWidget(Context context, int width, JSONObject field) {
		this(context, width, field, (byte) 0);
	}

	/**
	 * A non-zero readOnly keeps the number from being changed.
	 */
	public MobileWidget(Context context, int width, JSONObject field, byte readOnly) {
		super(context, field);
		// Eleven digits starting with 1: 13812345678 passes, while 12 digits or a leading 2 fails.
		pattern = "1\\d{10}";
		addLabel(width * 3 / 10);
		addInput(InputType.TYPE_CLASS_PHONE);
		input.setEnabled(readOnly == 0);
	}

	public void setNumber(String number) {
		input.setText(number);
	}
}
