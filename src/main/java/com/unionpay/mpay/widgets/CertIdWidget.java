package com.unionpay.mpay.widgets;

import android.content.Context;
import android.text.InputType;

import org.json.JSONObject;

/**
 * ID card number: 17 digits, then a digit or X.
 */
public final class CertIdWidget extends SensitiveWidget {
	public CertIdWidget(Context context, int width, JSONObject field) {
		super(context, field);
		// X may be upper or lower case. For example, 17 digits followed by "x" matches.
		pattern = "\\d{17}[\\dXx]";
		addLabel(width * 3 / 10);
		// A plain text box, because the last character may be a letter.
		addInput(InputType.TYPE_CLASS_TEXT);
	}
}
