package com.unionpay.mpay.widgets;

import android.content.Context;
import android.text.InputType;

import org.json.JSONObject;

/**
 * Free text; a comma is refused, because the page joins the values with commas.
 */
public final class TextWidget extends SensitiveWidget {
	public TextWidget(Context context, int width, JSONObject field) {
		super(context, field);
		// The "+" makes empty text invalid as well.
		pattern = "[^,]+";
		addLabel(width * 3 / 10);
		addInput(InputType.TYPE_CLASS_TEXT);
	}
}
