/*
 * A label then a text holding the field's value, with no input box. getValue therefore returns
 * that value, and the default pattern accepts it.
 */
package com.unionpay.mpay.widgets;

import android.content.Context;
import android.widget.TextView;

import org.json.JSONObject;

/**
 * Read-only row showing the field's label and "value".
 */
public final class StringWidget extends SensitiveWidget {
	/**
	 * The label takes only its own width, so the value follows right after it.
	 */
	public StringWidget(Context context, JSONObject field) {
		super(context, field);
		addLabel(LayoutParams.WRAP_CONTENT);
		addValue();
	}

	/**
	 * The label takes 3/10 of width, so values line up with the input rows.
	 */
	public StringWidget(Context context, int width, JSONObject field) {
		super(context, field);
		addLabel(width * 3 / 10);
		addValue();
	}

	private void addValue() {
		TextView value = new TextView(getContext());
		value.setText(getValue());
		value.setTextSize(16);
		value.setTextColor(0xff004989);
		addView(value);
	}
}
