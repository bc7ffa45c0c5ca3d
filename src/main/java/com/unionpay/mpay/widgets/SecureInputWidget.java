/*
 * Expiry row whose numeric input hides the digits as they are typed; clear empties it.
 */
package com.unionpay.mpay.widgets;

import android.content.Context;
import android.text.InputType;

import org.json.JSONObject;

/**
 * Expiry date as MMYY, typed in hidden.
 */
public final class SecureInputWidget extends SensitiveWidget implements ClearableWidget {
	public SecureInputWidget(Context context, int width, JSONObject field) {
		super(context, field);
		// Month 01 to 12, then two year digits: 0526 passes, while 1326 and 526 fail.
		pattern = "(0[1-9]|1[0-2])\\d{2}";
		addLabel(width * 3 / 10);
		addInput(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
	}

	@Override
	public void clear() {
		input.setText("");
	}
}
