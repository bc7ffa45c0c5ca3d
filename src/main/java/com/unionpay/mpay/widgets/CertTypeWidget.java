/*
 * A certificate-type picker. The constructor adds the label, reads the field's options rows, and
 * fills a Spinner with each row's name at index 1. getValue returns the code at index 0 of the
 * selected row.
 */
package com.unionpay.mpay.widgets;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.unionpay.mpay.utils.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Certificate type chosen from the field's "options", rows of [code, name]; the value is the
 * chosen code.
 */
public final class CertTypeWidget extends SensitiveWidget {
	private final JSONArray options;
	private final Spinner spinner;

	public CertTypeWidget(Context context, int width, JSONObject field) {
		super(context, field);
		addLabel(width * 3 / 10);
		// The field must have an options array; without one, options is null and the next line
		// throws.
		options = JsonUtil.getJsonArray(field, "options");
		String[] names = new String[options.length()];
		for (int i = 0; i < names.length; i++) {
			// A row that is not an array, or that lacks index 1, gives a null name.
			names[i] = JsonUtil.getString(options.optJSONArray(i), 1);
		}
		spinner = new Spinner(context);
		spinner.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, names));
		// Width 0 with weight 1 lets the spinner take the row space left after the label.
		addView(spinner, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
	}

	@Override
	public String getValue() {
		// With options [["x","X name"]], row 0 returns "x". An empty spinner reports position -1,
		// which finds no row and so gives "".
		String code = JsonUtil.getString(options.optJSONArray(spinner.getSelectedItemPosition()), 0);
		return code == null ? "" : code;
	}
}
