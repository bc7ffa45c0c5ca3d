package com.unionpay.mpay.widgets;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.unionpay.mpay.global.ScreenConstants;

import org.json.JSONObject;

/**
 * Base of the form widgets, each built from one field {"type","label","value"}: a white row with
 * the label and, in the widgets that take input, a text box. The value is the text box's text, or
 * the field's "value" where there is none.
 */
public abstract class SensitiveWidget extends LinearLayout {
	protected final JSONObject field;
	/**
	 * Null until addInput runs. Widgets that never call it keep null, and getValue then uses the
	 * field's "value".
	 */
	protected EditText input = null;
	/**
	 * isValid needs the whole value to match it.
	 */
	protected String pattern = ".*";

	protected SensitiveWidget(Context context, JSONObject field) {
		super(context);
		this.field = field;
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setBackgroundColor(Color.WHITE);
		setPadding(ScreenConstants.padding, ScreenConstants.tinyGap, ScreenConstants.padding, ScreenConstants.tinyGap);
	}

	/**
	 * width is in pixels, or a LayoutParams constant such as WRAP_CONTENT or MATCH_PARENT.
	 */
	protected final void addLabel(int width) {
		TextView label = new TextView(getContext());
		label.setText(getLabel());
		label.setTextSize(16);
		label.setTextColor(0xff333333);
		addView(label, new LayoutParams(width, LayoutParams.WRAP_CONTENT));
	}

	protected final void addInput(int inputType) {
		input = new EditText(getContext());
		input.setInputType(inputType);
		input.setSingleLine();
		input.setTextSize(16);
		input.setMinHeight(ScreenConstants.inputHeight);
		addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
	}

	public String getKey() {
		// A missing "type" gives "".
		return field.optString("type");
	}

	public String getLabel() {
		return field.optString("label");
	}

	/**
	 * optString returns "" for a missing key, so getValue never returns null here.
	 */
	public String getValue() {
		return input != null ? input.getText().toString() : field.optString("value");
	}

	public boolean isFilled() {
		// A widget can be filled but still invalid, so check both.
		return getValue().length() > 0;
	}

	public boolean isValid() {
		// String.matches needs the whole value to match. The default ".*" accepts anything, ""
		// included.
		return getValue().matches(pattern);
	}
}
