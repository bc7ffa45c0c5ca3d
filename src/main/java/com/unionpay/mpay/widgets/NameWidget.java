package com.unionpay.mpay.widgets;

import android.content.Context;
import android.text.InputType;

import org.json.JSONObject;

/**
 * Card holder name: 2 to 30 characters, no digits or commas.
 */
public final class NameWidget extends SensitiveWidget {
	public NameWidget(Context context, int width, JSONObject field) {
		super(context, field);
		// The length counts characters, so a two-character name passes. Digits and commas fail
		// anywhere in the name.
		pattern = "[^,\\d]{2,30}";
		addLabel(width * 3 / 10);
		addInput(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
	}
}
