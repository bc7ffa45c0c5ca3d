/*
 * On each tab switch, clears the indicator of the tab recorded in currentTab, highlights the newly
 * current tab, then records it as currentTab.
 */
package com.unionpay.mpay.views;

import android.widget.TabHost;

final class TabChangeListener implements TabHost.OnTabChangeListener {
	final TabbedBankView owner;

	TabChangeListener(TabbedBankView tabbedBankView) {
		owner = tabbedBankView;
	}

	@Override
	public final void onTabChanged(String tag) {
		owner.updateTabSelection(owner.currentTab, owner.tabHost.getCurrentTab());
		owner.currentTab = owner.tabHost.getCurrentTab();
	}
}
