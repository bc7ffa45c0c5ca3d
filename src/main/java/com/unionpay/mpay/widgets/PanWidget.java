/*
 * Card number row with a numeric input; TextInput exposes its raw text.
 */
package com.unionpay.mpay.widgets;

import android.content.Context;
import android.text.InputType;

import org.json.JSONObject;

/**
 * Card number. A read-only number, such as a bound card's masked one, counts as valid.
 */
public final class PanWidget extends SensitiveWidget implements TextInput {
	public PanWidget(Context context, int width, JSONObject field) {
		this(context, width, field, true);
	}

	public PanWidget(Context context, int width, JSONObject field, boolean editable) {
		super(context, field);
		pattern = "\\d{13,19}";
		addLabel(width * 3 / 10);
		addInput(InputType.TYPE_CLASS_NUMBER);
		input.setEnabled(editable);
	}

	public void setPan(String pan, boolean editable) {
		input.setText(pan);
		input.setEnabled(editable);
	}

	@Override
	public String getText() {
		return input.getText().toString();
	}

	@Override
	public boolean isValid() {
		// A disabled input skips the pattern, so setPan(number, false) passes even with mask
		// characters in it. Enabling the input again brings the check back.
		return !input.isEnabled() || super.isValid();
	}
}
