package com.unionpay.mpay.widgets;

import android.content.Context;

import org.json.JSONObject;

/**
 * Shows nothing; its value is the field's "value".
 */
public final class HiddenWidget extends SensitiveWidget {
	public HiddenWidget(Context context, JSONObject field) {
		super(context, field);
		// No label or input is added, so getValue falls back to the field's "value".
		setVisibility(GONE);
	}
}
