/*
 * CVN2 row with a hidden numeric input that clear empties.
 */
package com.unionpay.mpay.widgets;

import android.content.Context;
import android.text.InputType;

import org.json.JSONObject;

/**
 * CVN2, the three digits on the back of the card.
 */
public final class SecureWidget extends SensitiveWidget implements ClearableWidget {
	public SecureWidget(Context context, int width, JSONObject field) {
		super(context, field);
		// Exactly three digits: 123 passes, while 12 and 1234 fail.
		pattern = "\\d{3}";
		addLabel(width * 3 / 10);
		addInput(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
	}

	@Override
	public void clear() {
		input.setText("");
	}
}
