/*
 * Shows the result rows from payData.resultTable in a table with a confirm button beneath it, and
 * starts a ten-second ResultCountdownThread at construction. The thread's messages reach
 * handleMessage through handler. Each tick rewrites the button label with the seconds left, and
 * the final message finishes with success. Confirm, back and the end of the countdown all set
 * payData.request.result to success and leave the page.
 */
package com.unionpay.mpay.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.unionpay.mpay.global.ScreenConstants;
import com.unionpay.mpay.languages.LocaleStrings;
import com.unionpay.mpay.utils.UPLog;
import com.unionpay.mpay.widgets.StringWidget;
import com.unionpay.mpay.widgets.TableWidget;
import com.unionpay.mpay.widgets.TitleWidget;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for the payment results.
 */
public final class ResultView extends PayViewBase 
    implements Handler.Callback {
    /**
     * Receives ResultCountdownThread's messages on the thread that built the view.
     */
    Handler handler = null;
    /**
     * The confirm button; its label also carries the countdown.
     */
    private TextView countdownText = null;
    
    /** Constructor */
    public ResultView(Context context) {
        super(context);
        setBackgroundColor(-1444615);
        initHeader();
        initContent();
        // Created after initContent but before the thread starts, because the thread posts to it
        // right away.
        handler = new Handler(this);
        Thread th = new ResultCountdownThread(this);
        th.start();
    }

    // =========================== Private Methods

    private void fillResultTable(TableWidget tView, int width) {
        // Builds one row per resultTable entry, each holding a StringWidget made from that entry,
        // and takes 32 more off the width. With a screen width of 480 and a border of 10,
        // initContent passes 466 and each widget gets 434. A row whose entry cannot be read stays
        // empty.
        int n = tView.getRowCount();
        width -= 32;
        for (int i = 0; i < n; i++) {
            LinearLayout cell = tView.getRow(i);
            cell.setPadding(4, 0, 4, ScreenConstants.borderWidth);
            try {
                JSONObject json = 
                    payData.resultTable.getJSONObject(i);
                cell.addView(new StringWidget(context, 
                    width, json));
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    
    private View.OnClickListener confirmClickListener = 
        new ResultClickListener(this);
    
    /**
     * Records success for the request, then exits. The confirm button and the end of the countdown
     * both come here.
     */
    final void finishWithSuccess() {
        payData.request.result = "success";
        exitPage();
    }
    
    @Override
    protected final void initHeader() {
        super.initHeader();
        RelativeLayout.LayoutParams parms = new 
            RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.FILL_PARENT, 
            RelativeLayout.LayoutParams.WRAP_CONTENT);
        TitleWidget title = new TitleWidget(getContext(), 
            LocaleStrings.current.resultTitle);
        parms.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        headerLayout.addView(title, parms);
    }
    /**
     * This screen sends no request, so there is no response to handle.
     */
    @Override
    public final void onResponse(JSONObject jsonData) {

    }
    
    /**
     * Errors are not handled on this screen.
     */
    @Override
    public final void handleError(int errorType) {

    }

    @Override
    protected final void initContent() {
        super.initContent();
        
        int margin = 4;
        RelativeLayout.LayoutParams parms = new 
            RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.FILL_PARENT, 
            RelativeLayout.LayoutParams.WRAP_CONTENT);
        parms.topMargin = ScreenConstants.borderWidth;
        parms.leftMargin = ScreenConstants.borderWidth;
        parms.rightMargin = parms.leftMargin;
        int width = ScreenConstants.screenWidth - 
            parms.leftMargin - margin;
        // payData.resultTable must be set before this view is built; its length fixes the number
        // of table rows.
        int n = payData.resultTable.length();
        TableWidget tView = 
            new TableWidget(context, n);
        tView.setPadding(2, 2, 2, 2);
        UPLog.debug("uppay", "tbView id:" + tView.hashCode());
        // The table needs an id so that the button can be placed BELOW it.
        tView.setId(tView.hashCode());        
        tView.setBackgroundDrawable(
            resources.getDrawable(1013));
        fillResultTable(tView, width);
        contentLayout.addView(tView, parms);
        
        countdownText = new TextView(context);
        countdownText.setText(LocaleStrings.current.resultButtonText);
        countdownText.setTextSize(25);
        countdownText.setTextColor(Color.WHITE);
        countdownText.setGravity(Gravity.CENTER);
        
        countdownText.setId(countdownText.hashCode());
        countdownText.setOnClickListener(confirmClickListener);
        int textHeight = ScreenConstants.rowHeight;
        Drawable drawable = 
            resources.getDrawable(2008);
        countdownText.setBackgroundDrawable(drawable);
        
        parms = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.FILL_PARENT, textHeight);
        parms.leftMargin = ScreenConstants.cornerRadius;
        parms.rightMargin = parms.leftMargin;
        parms.topMargin = ScreenConstants.padding;
        parms.addRule(RelativeLayout.BELOW, tView.getId());
        parms.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
        contentLayout.addView(countdownText, parms);
    }
    
    @Override
    public final void onBackPressed() {
        // Back counts as confirming: it records success and exits, just as finishWithSuccess does.
        payData.request.result = "success";
        exitPage();
    }
    
    /**
     * what 1 shows the seconds left on the button; what 2 finishes with success unless the page was
     * already left by confirm or back. Returns false in both cases.
     */
    @Override
    public final boolean handleMessage(Message msg) {
        if (msg.what == 1) { 
            countdownText.setText(
                LocaleStrings.current.resultButtonText + "(" + 
                     msg.arg1 + "s)");
        }
        else if (msg.what == 2 && !((Activity) context).isFinishing()) {
            finishWithSuccess();
        }
        
        return false;
    }
}
