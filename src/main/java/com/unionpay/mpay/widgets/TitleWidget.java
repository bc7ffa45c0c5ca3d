/*
 * Blue header bar at least one row high, with a bold white title. The title is centred on the
 * whole bar, not on the space left of the right label. Only the three-argument constructor creates
 * the right label that setText changes.
 */
package com.unionpay.mpay.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.unionpay.mpay.global.ScreenConstants;

/**
 * Header bar: the title in the middle and, optionally, a label at the right.
 */
public final class TitleWidget extends RelativeLayout {
	private TextView rightLabel = null;

	public TitleWidget(Context context, String title) {
		super(context);
		setBackgroundColor(0xff004989);
		setMinimumHeight(ScreenConstants.rowHeight);
		TextView titleView = new TextView(context);
		titleView.setText(title);
		titleView.setTextSize(20);
		titleView.setTextColor(Color.WHITE);
		titleView.setTypeface(null, Typeface.BOLD);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// -1 is RelativeLayout.TRUE, the value that switches on a rule that takes no anchor view.
		params.addRule(CENTER_IN_PARENT, -1);
		addView(titleView, params);
	}

	public TitleWidget(Context context, String title, String rightText) {
		this(context, title);
		rightLabel = new TextView(context);
		rightLabel.setText(rightText);
		rightLabel.setTextSize(16);
		rightLabel.setTextColor(Color.WHITE);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The label is pinned to the right edge and centred vertically; the margin below keeps it
		// off the edge.
		params.addRule(ALIGN_PARENT_RIGHT, -1);
		params.addRule(CENTER_VERTICAL, -1);
		params.rightMargin = ScreenConstants.padding;
		addView(rightLabel, params);
	}

	/**
	 * Sets the right label; the title stays.
	 */
	public void setText(String text) {
		// Needs the three-argument constructor, the only one that creates rightLabel.
		rightLabel.setText(text);
	}
}
