/*
 * A plain view filled with one colour, sized by whoever adds it.
 */
package com.unionpay.mpay.widgets;

import android.content.Context;
import android.view.View;

public final class DividerView extends View {
	public DividerView(Context context, int color) {
		super(context);
		setBackgroundColor(color);
	}
}
