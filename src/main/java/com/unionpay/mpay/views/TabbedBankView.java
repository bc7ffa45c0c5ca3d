/*
 * Screen that lists banks in up to three tabs (credit, debit, prepaid) built from payData.tabData,
 * where a tab appears only when its array is non-empty. Row taps go through TabItemClickListener,
 * which sets loadingRules before calling the engine; onResponse then either reads the rules reply
 * and opens the next page, or appends a further page of banks to the current tab. Paging state is
 * the next offset in nextStarts and the "more" flag in payData.tabFlags.
 */
package com.unionpay.mpay.views;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.unionpay.mpay.languages.LocaleStrings;
import com.unionpay.mpay.utils.JsonUtil;
import com.unionpay.mpay.widgets.TitleWidget;

/**
 * Tab view listing banks per payment type; each tab's tag is its index into payData.tabData,
 * tabFlags and nextStarts, so those three must stay the same length and order.
 */
public final class TabbedBankView extends PayViewBase implements TabHost.TabContentFactory {

	/**
	 * One slot per tabData entry, "00" until a bank page reply stores its next_start.
	 */
	String[] nextStarts;
	TabHost tabHost = null;
	int currentTab = 0;
	/**
	 * Counted over every tabData entry; TabIndicatorView divides the screen width by it.
	 */
	int nonEmptyTabCount = 0;
	/**
	 * True means the next reply carries rules; false means it carries a page of banks.
	 */
	boolean loadingRules = true;
	private AdapterView.OnItemClickListener itemClickListener = new TabItemClickListener(this);

	public TabbedBankView(Context context) {
		super(context);
		layoutStage = 4;
		// initHeader must run first, because initContent places the tab host below headerLayout.
		initHeader();
		initContent();
	}

	/**
	 * Writes into the current tab: stores the next offset, copies has_more into tabFlags, appends
	 * the entries of content's element 0 to the tab's array, then notifies the adapter so its
	 * "more" flag is refreshed. Returns 0, or 2 on a JSON error, which onResponse shows as a bad
	 * reply.
	 */
	private int storeTabPage(JSONArray content, String startIndex, String hasMore) {
		int index = Integer.valueOf(tabHost.getCurrentTabTag());
		nextStarts[index] = startIndex;
		// the first character of has_more decides whether the tab keeps its "more" row
		char[] chars = payData.tabFlags.toCharArray();
		// Example: has_more "0" sets the flag to '0', so the "more" row disappears after the
		// notify.
		chars[index] = hasMore.charAt(0);
		payData.tabFlags = new String(chars);
		try {
			JSONArray tabEntry = payData.tabData.get(index);
			JSONArray newEntries = content.getJSONArray(0);
			for (int i = 0; i < newEntries.length(); i++) {
				tabEntry.put(JsonUtil.getItem(newEntries, i));
			}
			payData.tabData.set(index, tabEntry);
			// The current view is the ListView built in createTabContent.
			BaseAdapter adapter = (BaseAdapter) ((ListView) tabHost.getCurrentView()).getAdapter();
			adapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
			return 2;
		}
		return 0;
	}

	private void addTab(String tag, String title) {
		JSONArray tabData = payData.tabData.get(Integer.valueOf(tag));
		boolean dataExists = tabData != null && tabData.length() > 0;
		if (dataExists) {
			tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(new TabIndicatorView(this, context, title))
					.setContent(this));
		}
	}

	private void countNonEmptyTabs() {
		nonEmptyTabCount = 0;
		for (JSONArray list : payData.tabData) {
			if (list != null && list.length() > 0) {
				nonEmptyTabCount++;
			}
		}
	}

	@Override
	protected final void initHeader() {
		super.initHeader();
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		TitleWidget titleWidget = new TitleWidget(context, LocaleStrings.current.bankTabsTitle);
		params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
		headerLayout.addView(titleWidget, params);
	}

	/**
	 * Both arguments are positions among the added tabs, as TabHost.getCurrentTab returns them;
	 * they differ from tags when an empty tab was skipped.
	 */
	public final void updateTabSelection(int previous, int current) {
		((TabIndicatorView) tabHost.getTabWidget().getChildTabViewAt(previous)).setIndicatorState(false);
		((TabIndicatorView) tabHost.getTabWidget().getChildTabViewAt(current)).setIndicatorState(true);
	}

	@Override
	public final void onResponse(JSONObject obj) {
		dismissDialog();
		int errID = 0;
		// A missing or empty rules array is error 2; otherwise a non-empty entrust_rules opens
		// page 5 (RulesView) and an empty or missing one opens page 6 (EntrustView).
		if (loadingRules) {
			payData.rules = JsonUtil.getJsonArray(obj, "rules");
			payData.entrustRules = JsonUtil.getJsonArray(obj, "entrust_rules");
			if (payData.rules == null || payData.rules.length() == 0) {
				errID = 2;
			} else {
				if (payData.entrustRules == null || payData.entrustRules.length() <= 0) {
					openPageForType(6);
				} else {
					openPageForType(5);
				}
			}
		} else {
			JSONArray content = JsonUtil.getJsonArray(obj, "banks");
			String startInd = JsonUtil.getString(obj, "next_start");
			String hasMore = JsonUtil.getString(obj, "has_more");
			errID = storeTabPage(content, startInd, hasMore);
		}
		// Errors here use IDs that show a dialog without leaving the page.
		if (errID != 0) {
			handleError(errID);
		}
	}

	@Override
	protected final void initContent() {
		tabHost = new TabHost(context);
		LayoutParams hostParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		// TabHost.setup looks up its tab bar and content frame by these android.R ids, so all
		// three must be set before setup.
		tabHost.setId(android.R.id.tabhost);
		hostParams.addRule(RelativeLayout.BELOW, this.headerLayout.getId());
		hostParams.topMargin = 0;
		addView(tabHost, hostParams);

		LinearLayout tabRoot = new LinearLayout(context);
		RelativeLayout.LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		tabRoot.setOrientation(LinearLayout.VERTICAL);
		tabHost.addView(tabRoot, params);

		TabWidget tabs = new TabWidget(context);
		LayoutParams tabsParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		tabs.setId(android.R.id.tabs);
		tabs.setVisibility(View.VISIBLE);
		tabRoot.addView(tabs, tabsParams);

		LayoutParams contentParams = new LayoutParams(-1, -1);
		FrameLayout frameLayout = new FrameLayout(context);
		frameLayout.setId(android.R.id.tabcontent);
		tabRoot.addView(frameLayout, contentParams);

		LocalActivityManager activityManager = new LocalActivityManager((Activity) context, false);
		tabHost.setup(activityManager);
		tabHost.setOnTabChangedListener(new TabChangeListener(this));

		// The count must exist before addTab, since each new indicator divides the screen width by
		// it.
		countNonEmptyTabs();
		nextStarts = new String[payData.tabData.size()];
		Arrays.fill(nextStarts, "00");
		// Tags "0", "1" and "2" index tabData; after adding, the first added tab is highlighted to
		// match currentTab 0.
		addTab(String.valueOf(0), LocaleStrings.current.creditTabTitle);
		addTab(String.valueOf(1), LocaleStrings.current.debitTabTitle);
		addTab(String.valueOf(2), LocaleStrings.current.prepaidTabTitle);
		((TabIndicatorView) tabHost.getTabWidget().getChildTabViewAt(0)).setIndicatorState(true);
	}

	@Override
	public final View createTabContent(String tag) {
		ListView view = new ListView(context);
		view.setAdapter(new BankItemAdapter(this, tabHost.getCurrentTabTag()));
		view.setItemsCanFocus(true);
		view.setOnItemClickListener(this.itemClickListener);
		return view;
	}
}
