package com.peldenix.unionpay;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Lets the real TabHost code run in place of Robolectric's default shadow. */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
	/**
	 * Replaces the default TabSpec shadow too; with no methods, the real code runs.
	 */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
