package com.unionpay.mpay.utils;

import android.content.Context;

public final class DisplayUtils {
	/**
	 * Rounds to the nearest pixel: 12 dp at density 1.5 gives 18.
	 */
	public static int dp2px(Context context, int dp) {
		// Adding 0.5 before the int cast rounds. Truncation alone would turn 17.9 into 17.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
