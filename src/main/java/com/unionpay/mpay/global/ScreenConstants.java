/*
 * Holds shared layout sizes as mutable static ints that start as literal defaults and are
 * converted once by initialize. initialize passes most of them through DisplayUtils.dp2px with the
 * given Context, and fills screenHeight and screenWidth from the display metrics. Other code reads
 * the fields directly, so a read before initialize sees the unconverted default, or zero for the
 * two screen fields. After the first call the initialized flag makes further calls do nothing,
 * even with a different Context.
 */
package com.unionpay.mpay.global;

import android.content.Context;

import com.unionpay.mpay.utils.DisplayUtils;

public final class ScreenConstants {
	public static int itemHeight = 48;
	public static int smallGap = 8;
	public static int tinyGap = 4;
	public static int padding = 12;
	public static int iconSize = 8;
	public static int borderWidth = 8;
	public static int lineGap = 4;
	public static int cornerRadius = 8;
	public static int strokeWidth = 2;
	public static int textPadding = 16;
	public static int buttonHeight = 52;
	public static int titleSize = 32;
	public static int rowHeight = 50;
	public static int labelWidth = 36;
	public static int inputHeight = 45;
	public static int hintSize = 35;
	public static int dialogWidth = 40;
	public static int footerHeight = 50;
	public static int iconGap = 10;
	/**
	 * Stays 0 until initialize runs; after that it holds the larger of the two display dimensions,
	 * because of the swap below.
	 */
	public static int screenHeight = 0;
	public static int bodyTextSize = 28;
	public static int headerHeight = 30;
	public static int captionSize = 25;
	public static int keyWidth = 37;
	public static int keyHeight = 40;
	public static int keyGap = 35;
	public static int keyRadius = 45;
	public static int dividerWidth = 1;
	public static int screenWidth = 0;
	public static int minSpacing = 5;
	public static int bottomMargin = 8;
	public static int tabBarHeight = 48;
	public static int indicatorThickness = 4;
	public static int marginTop = 12;
	public static int buttonMargin = 8;

	/**
	 * Set only at the end of initialize and never reset, so the values are converted at most once
	 * and a second call cannot convert them twice.
	 */
	private static boolean initialized = false;

    public static void initialize(final Context ctx) {
        if (!initialized) {
            itemHeight = DisplayUtils.dp2px(ctx, itemHeight);
            smallGap = DisplayUtils.dp2px(ctx, smallGap);
            tinyGap = DisplayUtils.dp2px(ctx, tinyGap);
            padding = DisplayUtils.dp2px(ctx, padding);
            iconSize = DisplayUtils.dp2px(ctx, iconSize);
            borderWidth = DisplayUtils.dp2px(ctx, borderWidth);
            lineGap = DisplayUtils.dp2px(ctx, lineGap);
            cornerRadius = DisplayUtils.dp2px(ctx, cornerRadius);
            strokeWidth = DisplayUtils.dp2px(ctx, strokeWidth);
            textPadding = DisplayUtils.dp2px(ctx, textPadding);
            buttonHeight = DisplayUtils.dp2px(ctx, buttonHeight);
            titleSize = DisplayUtils.dp2px(ctx, titleSize);
            rowHeight = DisplayUtils.dp2px(ctx, rowHeight);
            labelWidth = DisplayUtils.dp2px(ctx, labelWidth);
            inputHeight = DisplayUtils.dp2px(ctx, inputHeight);
            hintSize = DisplayUtils.dp2px(ctx, hintSize);
            dialogWidth = DisplayUtils.dp2px(ctx, dialogWidth);
            footerHeight = DisplayUtils.dp2px(ctx, footerHeight);
            iconGap = DisplayUtils.dp2px(ctx, iconGap);
            // Raw pixel count from the display metrics, not passed through dp2px like the sizes
            // around it.
            screenHeight = ctx.getResources().getDisplayMetrics().heightPixels;
            bodyTextSize = DisplayUtils.dp2px(ctx, bodyTextSize);
            headerHeight = DisplayUtils.dp2px(ctx, headerHeight);
            captionSize = DisplayUtils.dp2px(ctx, captionSize);
            keyWidth = DisplayUtils.dp2px(ctx, keyWidth);
            keyGap = DisplayUtils.dp2px(ctx, keyGap);
            keyHeight = DisplayUtils.dp2px(ctx, keyHeight);
            keyRadius = DisplayUtils.dp2px(ctx, keyRadius);
            dividerWidth = DisplayUtils.dp2px(ctx, dividerWidth);
            screenWidth = ctx.getResources().getDisplayMetrics().widthPixels;
            // keep portrait orientation: height is always the larger dimension
            if (screenWidth > screenHeight) {
                // Swaps the two values without a temporary: for width 1920 and height 1080, total
                // is 3000, screenHeight becomes 3000 - 1080 = 1920 and screenWidth becomes 3000 -
                // 1920 = 1080.
                int total = screenWidth + screenHeight;
                screenHeight = total - screenHeight;
                screenWidth = total - screenHeight;
            }
            minSpacing = DisplayUtils.dp2px(ctx, minSpacing);
            bottomMargin = DisplayUtils.dp2px(ctx, bottomMargin);
            tabBarHeight = DisplayUtils.dp2px(ctx, tabBarHeight);
            indicatorThickness = DisplayUtils.dp2px(ctx, indicatorThickness);
            marginTop = DisplayUtils.dp2px(ctx, marginTop);
            buttonMargin = DisplayUtils.dp2px(ctx, buttonMargin);
            // Set only after every field is converted, so the guard above skips later calls.
            initialized = true;
        }
    }
}
