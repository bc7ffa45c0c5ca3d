/*
 * Empty rows, each vertically centred and as wide as the table.
 */
package com.unionpay.mpay.widgets;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;

/**
 * A column of rowCount empty rows for the page to fill.
 */
public final class TableWidget extends LinearLayout {
	public TableWidget(Context context, int rowCount) {
		super(context);
		setOrientation(VERTICAL);
		// A rowCount of zero or less leaves the table empty.
		for (int i = 0; i < rowCount; i++) {
			LinearLayout row = new LinearLayout(context);
			row.setGravity(Gravity.CENTER_VERTICAL);
			addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}

	public int getRowCount() {
		return getChildCount();
	}

	/**
	 * index must be below getRowCount; the cast holds only while rows are the table's only
	 * children.
	 */
	public LinearLayout getRow(int index) {
		return (LinearLayout) getChildAt(index);
	}
}
