/*
 * Supplies the rows of one bank tab's ListView. The tab index parsed from the tag picks a
 * JSONArray in owner.payData.tabData, and the matching character of payData.tabFlags decides
 * whether a trailing "more banks" row is added after the banks. Each bank row shows element 0 of
 * its entry array. The extra-row flag is cached and refreshed only in notifyDataSetChanged, so
 * after tabFlags changes that call must come before the list redraws.
 */
package com.unionpay.mpay.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONArray;

import com.unionpay.mpay.global.ScreenConstants;
import com.unionpay.mpay.languages.LocaleStrings;
import com.unionpay.mpay.utils.JsonUtil;

final class BankItemAdapter extends BaseAdapter {
    /**
     * True when this tab's tabFlags character is anything other than '0'; it adds one row to
     * getCount.
     */
    private boolean hasExtraItem;
    final TabbedBankView owner;
    private int tabIndex;

    public BankItemAdapter(TabbedBankView view, String tabTag) {
        super();
        owner = view;
        // The tag must be a decimal integer within the length of tabFlags, or parsing or charAt
        // throws here.
        tabIndex = Integer.valueOf(tabTag).intValue();
        hasExtraItem = view.payData.tabFlags.charAt(tabIndex) != '0';
    }

    @Override
    public final int getCount() {
        // Example: 5 banks with the flag set gives 6 rows; a null array with the flag set gives 1
        // row, the "more" row alone.
        JSONArray banks = owner.payData.tabData.get(tabIndex);
        int count;
        if(banks != null) {
            count = banks.length();
        } else {
            count = 0;
        }
        if(hasExtraItem) {
            count++;
        }
        return count;
    }

    @Override
    public final Object getItem(int position) {
        // Rows carry no item objects; getView and the click listener read entries by position
        // straight from tabData.
        return null;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        TextView textview;
        RelativeLayout relativelayout;
        RelativeLayout.LayoutParams layoutparams;
        // A recycled row is reused by taking child 0 as its TextView, so the label must stay the
        // first child added.
        if(view == null) {
            relativelayout = new RelativeLayout(owner.getContext());
            view = relativelayout;
            relativelayout.setBackgroundDrawable(owner.resources.getDrawable(2012));
            textview = new TextView(owner.getContext());
            layoutparams = new RelativeLayout.LayoutParams(-2, ScreenConstants.itemHeight);
            layoutparams.leftMargin = 20;
            layoutparams.addRule(15, -1);
            relativelayout.addView(textview, 0, layoutparams);
        } else {
            textview = (TextView)((RelativeLayout)view).getChildAt(0);
        }
        view.setTag(Integer.valueOf(position));
        String label;
        // The last position is the "more" row only while the flag is set; with 6 rows and the flag
        // on, position 5 gets the moreBanks label.
        if(position == getCount() - 1 && hasExtraItem) {
            label = LocaleStrings.current.moreBanks;
        } else {
            label = JsonUtil.getString((JSONArray)JsonUtil.getItem(owner.payData.tabData.get(tabIndex), position), 0);
        }
        textview.setText(label);
        textview.setTextSize(18F);
        textview.setGravity(16);
        return view;
    }

    @Override
    public final void notifyDataSetChanged() {
        // The flag is re-read before the superclass notifies observers, so their calls to getCount
        // already see the new row count.
        hasExtraItem = owner.payData.tabFlags.charAt(tabIndex) != '0';
        super.notifyDataSetChanged();
    }
}
