/*
 * Handles a tap on a bank row: it blocks back navigation, shows a progress dialog, and asks the
 * engine either for the tapped bank's rules or, when the tap is on the trailing "more" row, for
 * the next page of banks in the current tab. owner.loadingRules records which request was sent so
 * TabbedBankView.onResponse parses the reply the same way.
 */
package com.unionpay.mpay.views;

import android.view.View;
import android.widget.AdapterView;

import org.json.JSONArray;

import com.unionpay.mpay.data.PayTypeTable;
import com.unionpay.mpay.languages.LocaleStrings;
import com.unionpay.mpay.utils.JsonUtil;
import com.unionpay.mpay.utils.UPLog;

final class TabItemClickListener implements AdapterView.OnItemClickListener {
	final TabbedBankView owner;

	TabItemClickListener(TabbedBankView tabbedBankView) {
		owner = tabbedBankView;
	}

	@Override
	public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
		// Blocks onBackPressed while the request is pending; handleResult sets it back.
		owner.canGoBack = false;
		owner.dialog.showProgress(LocaleStrings.current.loading);
		int index = Integer.valueOf(owner.tabHost.getCurrentTabTag());
		int count = adapterView.getCount();
		boolean moreBank = owner.payData.tabFlags.charAt(index) != '0';
		// Example: 6 rows with the flag not '0' makes position 5 the "more" row, so loadingRules
		// is false; position 2 gives true.
		owner.loadingRules = !(position == count - 1 && moreBank);
		// The current tab index selects the card-type code sent as mode.
		String mode = PayTypeTable.cardTypeCodes[index];
		if (owner.loadingRules) {
			// Only for request type 3 are the bank's element 0 and the tab's card type name kept
			// for the final result.
			if (owner.payData.request.type == 3) {
				owner.payData.request.bankInfo = JsonUtil
						.getString(
								(JSONArray) JsonUtil.getItem(owner.payData.tabData.get(index),
										position), 0);
				owner.payData.request.cardType = PayTypeTable.cardTypeNames[index];
			}
			// Element 1 of the entry goes to the engine and is also saved as payValue, with mode
			// as payCode.
			String bank = JsonUtil
					.getString(
							(JSONArray) JsonUtil.getItem(owner.payData.tabData.get(index), position), 1);
			owner.engine.requestBankRules(mode, bank);
			owner.payData.payCode = mode;
			owner.payData.payValue = bank;
			UPLog.info("uppay", mode + " " + bank);
		} else {
			// nextStarts holds "00" until a bank page reply stores its next_start for this tab.
			owner.engine.requestMoreBanks(mode, owner.nextStarts[index]);
			UPLog.info("uppay", mode + " " + owner.nextStarts[index]);
		}
	}
}
