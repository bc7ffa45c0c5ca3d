/*
 * Tab header for TabbedBankView: a bold title above a colored bar along the bottom edge. Its width
 * is an equal share of the screen, screenWidth divided by the owner's nonEmptyTabCount, so that
 * count must be set before any indicator is built; a 720 width with 3 non-empty tabs gives 240
 * each. setIndicatorState swaps the bar between an unselected and a selected look.
 */
package com.unionpay.mpay.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.unionpay.mpay.global.ScreenConstants;

final class TabIndicatorView extends RelativeLayout {
	final TabbedBankView owner;
	private TextView titleView = null;
	private ImageView indicatorView = null;
	/**
	 * Half the configured thickness; a selected bar doubles it back. Thickness 6 gives 3 and 6,
	 * while an odd 5 gives 2 and 4 through integer division.
	 */
	private int indicatorHeight = ScreenConstants.indicatorThickness / 2;

	public TabIndicatorView(TabbedBankView tabbedBankView, Context context, String title) {
		super(context);
		owner = tabbedBankView;
		LayoutParams rootParams = new LayoutParams(ScreenConstants.screenWidth / owner.nonEmptyTabCount,
				ScreenConstants.tabBarHeight);
		setLayoutParams(rootParams);
		setBackgroundDrawable(owner.resources.getDrawable(2013));

		titleView = new TextView(owner.context);
		titleView.setText(title);
		titleView.setTextSize(22);
		titleView.setGravity(Gravity.CENTER);
		titleView.setTextColor(Color.rgb(51, 51, 51));
		titleView.setTypeface(null, Typeface.BOLD);
		// The title stops indicatorThickness short of the bottom so the bar has room below it.
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, ScreenConstants.tabBarHeight
				- ScreenConstants.indicatorThickness);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
		addView(titleView, params);
		// Every tab starts unselected; TabbedBankView selects the first one and TabChangeListener
		// moves the selection later.
		setIndicatorState(false);
	}

	/**
	 * Update the indicator on tab.
	 * @param selected The indicator state, selected or not.
	 */
	public final void setIndicatorState(boolean selected) {
		// The old bar is removed first, so the view only ever holds one bar.
		if (indicatorView != null) {
			removeView(indicatorView);
			indicatorView = null;
		}

		indicatorView = new ImageView(owner.context);
		ColorDrawable color;
		if (selected) {
			color = new ColorDrawable(Color.rgb(51, 183, 229));
		} else {
			color = new ColorDrawable(Color.rgb(224, 224, 224));
		}
		indicatorView.setBackgroundDrawable(color);
		int height = selected ? indicatorHeight * 2 : indicatorHeight;
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, height);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
		params.bottomMargin = 0;
		addView(indicatorView, params);
	}
}
