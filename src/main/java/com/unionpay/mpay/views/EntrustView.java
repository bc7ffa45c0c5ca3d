/*
 * Builds a payment form from payData.rules, with one input widget for each known field type, and
 * drives the SMS-code and payment requests through engine. The step field tells onResponse what
 * each reply answers: 1 after an SMS request, 2 after sendAction, 3 after pay, and 4 while polling
 * status. Replies at steps 2 and 3 carry a query number that starts polling with type 01 or 02. A
 * 00 status for type 01 calls submitPayment; for type 02 it stores the result rows and commits the
 * result. SmsCountdownThread reports each second through handler into handleMessage, which updates
 * the SMS button.
 */
package com.unionpay.mpay.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.unionpay.mpay.global.ScreenConstants;
import com.unionpay.mpay.languages.LocaleStrings;
import com.unionpay.mpay.utils.JsonUtil;
import com.unionpay.mpay.utils.UPLog;
import com.unionpay.mpay.widgets.CertIdWidget;
import com.unionpay.mpay.widgets.CertTypeWidget;
import com.unionpay.mpay.widgets.ElementListener;
import com.unionpay.mpay.widgets.HiddenWidget;
import com.unionpay.mpay.widgets.MobileWidget;
import com.unionpay.mpay.widgets.NameWidget;
import com.unionpay.mpay.widgets.PanWidget;
import com.unionpay.mpay.widgets.SecureInputWidget;
import com.unionpay.mpay.widgets.SecureWidget;
import com.unionpay.mpay.widgets.SensitiveWidget;
import com.unionpay.mpay.widgets.SmsWidget;
import com.unionpay.mpay.widgets.StringWidget;
import com.unionpay.mpay.widgets.TextInput;
import com.unionpay.mpay.widgets.TextWidget;
import com.unionpay.mpay.widgets.TitleWidget;
import com.unionpay.mpay.widgets.UPPinWidget;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** UnionPay SMS / Delegated Payment Page */
public final class EntrustView extends PayViewBase 
    implements Handler.Callback, ElementListener {
    /**
     * Only createLayout creates this, and only when isSessionValid holds. While it is null,
     * submitPayment sends yes for the SMS agreement.
     */
    private CheckBox smsAgreeBox = null;
    /**
     * Package-visible so that SubmitClickListener can refuse to submit while it is unchecked. It
     * is null when isSessionValid was false at build time, and then no check is made.
     */
    CheckBox agreeBox = null;
    /**
     * Last countdown value posted by SmsCountdownThread, 0 once it has ended. createElement uses it
     * to keep the SMS button disabled when the form is rebuilt during a countdown.
     */
    private int smsSecondsLeft = 0;
    /**
     * queryType is the type of the running status poll, 01 or 02, and picks the next action once
     * status reads 00. queryNumber holds the qn from the last step 2 or 3 reply, and every retry
     * reuses it.
     */
    private String queryType = "", status = "00", queryNumber = null;
    /**
     * Widgets of the current form, in field order. findElement, the submit checks and
     * collectElementValues all walk this list, so initContent clears it before each rebuild.
     */
    protected ArrayList elements = null;
    /**
     * step selects the branch of onResponse; 0 means no reply is awaited. retryCount counts the
     * status queries left; queryStatus lowers it, and only SubmitClickListener resets it to 5.
     */
    int step = 0, retryCount = 5;
    /**
     * Runs handleMessage on the thread that built this view, so SmsCountdownThread can update the
     * SMS button from its own thread.
     */
    Handler handler = null;
    /** Constructor */
    public EntrustView(Context context) {
        super(context);
        layoutStage = 6;
        // elements must exist before initContent, because createLayout adds each widget to it.
        elements = new ArrayList(1);
        // Created here so it exists before any SmsCountdownThread posts to it; such threads are
        // started only from onResponse.
        handler = new Handler(this);
        setBackgroundColor(-1444615);        
        initHeader();
        initContent();
    }

    /** Create the screen */
    private RelativeLayout createLayout(Context context) {
        // Lays out one widget per rule in a vertical column. When isSessionValid holds, it then
        // adds the agreement row and the SMS agreement checkbox. The pay button goes below the
        // column.
        JSONArray 
            fields = payData.rules;
        RelativeLayout layout = new RelativeLayout(context);
        
        LinearLayout elementArea = new LinearLayout(context);
        // The column needs an id so that the pay button can be ruled BELOW it in the
        // RelativeLayout.
        elementArea.setId(elementArea.hashCode());
        elementArea.setOrientation(LinearLayout.VERTICAL);
        int margin = ScreenConstants.borderWidth;
        LinearLayout.LayoutParams parms = null;
        JSONObject item = null;
        SensitiveWidget element = null;
        
        for (int i = 0; i < fields.length(); i++) {
            try {
                item = fields.getJSONObject(i);
                element = createElement(item);
                parms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 
                    LinearLayout.LayoutParams.WRAP_CONTENT);
                parms.topMargin = parms.leftMargin = 
                    parms.rightMargin = margin;
                // Each field has a top margin; only the last one also gets a bottom margin, which
                // closes the column.
                if (i == fields.length() - 1) {
                    parms.bottomMargin = margin;
                }
            } 
            catch (JSONException e) {
                e.printStackTrace();
                UPLog.info("uppay", "create view error!!!!");
            }
            
            // createElement returns null for a type it does not know, so such a field is neither
            // shown nor kept in elements.
            if (element != null) {
                elementArea.addView(element, parms);
                elements.add(element);
            }
        }
        
        if (isSessionValid()) {
            LinearLayout agreeBar = null;
            TextView link = null;
            parms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 
                LinearLayout.LayoutParams.WRAP_CONTENT);
            parms.setMargins(ScreenConstants.padding, 0, ScreenConstants.padding, 0);
            
            agreeBar = new LinearLayout(this.context);
            agreeBar.setOrientation(LinearLayout.HORIZONTAL);
            agreeBox = new CheckBox(this.context);
            // Both checkboxes start checked, so the pay button passes the agreement check unless
            // the user clears it.
            agreeBox.setChecked(true);
            agreeBox.setText(LocaleStrings.current.agreementCheckText);
            agreeBox.setButtonDrawable(resources.getDrawable(
                2004, -1, ScreenConstants.captionSize));
            agreeBox.setTextSize(15);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            agreeBar.addView(agreeBox, params);
            
            link = new TextView(this.context);                
            link.setText(Html.fromHtml(LocaleStrings.current.agreementLinkText));
            link.setTypeface(Typeface.MONOSPACE, Typeface.ITALIC);
            link.setTextSize(16);
            link.setTextColor(0xFF004989);
            // Tapping the agreement text goes through KeyboardHideClickListener, which closes any
            // open keyboard before opening another page.
            link.setOnClickListener(agreeClickListener);
            agreeBar.addView(link, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            
            elementArea.addView(agreeBar, parms);
            
            LinearLayout smsArea = new LinearLayout(context);
            smsArea.setOrientation(LinearLayout.HORIZONTAL);
            smsAgreeBox = new CheckBox(context);
            smsAgreeBox.setChecked(true);
            smsAgreeBox.setText(LocaleStrings.current.smsAgreeText);
            smsAgreeBox.setTextSize(15);
            smsAgreeBox.setButtonDrawable(resources.getDrawable(
                2004, -1, ScreenConstants.captionSize));
            smsArea.addView(smsAgreeBox);
            parms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 
                LinearLayout.LayoutParams.WRAP_CONTENT);
            parms.setMargins(ScreenConstants.padding, 0, ScreenConstants.padding, margin);
            elementArea.addView(smsArea, parms);
            
        }
        
        RelativeLayout.LayoutParams areaParms = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT, 
            RelativeLayout.LayoutParams.WRAP_CONTENT);
        areaParms.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
        areaParms.bottomMargin = margin;
        layout.addView(elementArea, areaParms);
        
        TextView button = new TextView(this.context);
        String label = LocaleStrings.current.payButtonText;
        button.setText(label);
        button.setTextSize(25);
        button.setTextColor(Color.WHITE);
        button.setGravity(Gravity.CENTER);
        int height = ScreenConstants.rowHeight;
        Drawable drawable = resources.getDrawable(2008);
        button.setBackgroundDrawable(drawable);
        button.setOnClickListener(payClickListener);
        
        RelativeLayout.LayoutParams buttonParms = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.FILL_PARENT, height);
        // The pay button sits under the field column at full width, less the border margins on
        // each side, and its taps go to SubmitClickListener.
        buttonParms.addRule(RelativeLayout.BELOW, elementArea.getId());
        buttonParms.topMargin = ScreenConstants.borderWidth;
        buttonParms.leftMargin = buttonParms.rightMargin = buttonParms.topMargin;
        layout.addView(button, buttonParms);
        
        return layout;
    }
    
    /**
     * Field initializers run right after super(context) returns, so both listeners exist before
     * the constructor's initContent call attaches them.
     */
    private View.OnClickListener payClickListener= 
        new SubmitClickListener(this);
    
    private View.OnClickListener agreeClickListener = 
        new KeyboardHideClickListener(this);
    
    /**
     * Queries the status of the request; every further retry waits longer.
     */
    private void queryStatus(final String qn, final String type) {
        // Puts onResponse into its polling branch for the reply to this query.
        step = 4;
        queryType = type;
        int timeout = 4, SLEEP = 4;
        // The wait grows by 4 for each query already made. With retryCount at 5, 4, 3, 2 and 1,
        // the timeout passed to engine is 4, 8, 12, 16 and 20.
        timeout += SLEEP * (5 - retryCount);
        
        UPLog.info("uppay", "wait time=" + timeout);
        engine.queryStatus(qn, type, timeout);
        
        // The count drops after the request is sent. Starting from 5, five queries go out before
        // case 4 stops on a status that is still not 00.
        retryCount--;
    }
    
    /**
     * Returns the first widget whose key matches type, ignoring case, or null when none does;
     * callers must handle a form that lacks that field.
     */
    private SensitiveWidget findElement(String type) {
        for (Iterator it = elements.iterator(); it.hasNext();) {
            SensitiveWidget widget = (SensitiveWidget) it.next();

            if (widget.getKey().equalsIgnoreCase(type))
                return widget;
        }

        return null;
    }
    
    /**
     * Maps the field's type to a widget, ignoring case. Any other type, or a missing one, returns
     * null.
     */
    private SensitiveWidget createElement(JSONObject field) { 
        SensitiveWidget v = null;
        String type = JsonUtil.getString(
            field, "type");
        
        // Each widget is four border widths narrower than the screen; the string and hidden
        // widgets are built without a width.
        int width = ScreenConstants.screenWidth - ScreenConstants.borderWidth * 4;
        
        if ("pan".equalsIgnoreCase(type)) {
            // The saved card is used only when useBoundCard is set and selectedIndex points
            // inside cards. Otherwise the number is typed in, prefilled from payData.pan when
            // present.
            if (!payData.useBoundCard || payData.selectedIndex==-1 
                || payData.selectedIndex>= payData.cards.length()) {
                if (payData.pan != null) {
                    v = new PanWidget(context,  
                        width, field, false);
                    ((PanWidget) v).setPan(payData.pan, true);
                }
                else {
                    v = new PanWidget(context, width, field);
                }
                
            }
            else {
                // Stays empty if the card entry cannot be read, and the widget is still built with
                // it.
                String maskPan = "";
                
                try {
                    JSONArray credential = 
                        payData.cards.getJSONArray(payData.selectedIndex);
                    // A card entry is an array: index 1 holds the bank name and index 2 holds
                    // maskPan. The bank name becomes the field label and is also recorded in
                    // payData.result.
                    String bankName = (String) credential.get(1);
                    field.put("label", 
                        bankName);
                    maskPan = (String) credential.get(2);
                    payData.result.bankName = bankName;
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
                
                v = new PanWidget(context, width, field, false);
                ((PanWidget) v).setPan(maskPan, false);
            }
            
        } 
        else if ("mobile".equalsIgnoreCase(type)) {
            if (payData.mobile != null) {
                // A known mobile number is prefilled through this constructor and setNumber.
                v = new MobileWidget(context, width, field, (byte) 0);
                ((MobileWidget) v).setNumber(payData.mobile);
            }
            else {
                v = new MobileWidget(context, width, field);
            }
            
        } 
        else if ("sms".equalsIgnoreCase(type)) {
            v = new SmsWidget(context, width, field, this);
            if (smsSecondsLeft > 0) {
                ((SmsWidget) v).setButtonState(
                    false, String.format(LocaleStrings.current.smsCountdownFormat, 
                        smsSecondsLeft));
            }
        } 
        else if ("cvn2".equalsIgnoreCase(type)) {
            v = new SecureWidget(context, width, field);
            
        } 
        else if ("expire".equalsIgnoreCase(type)) {
            v = new SecureInputWidget(context, width, field);
            
        } 
        else if ("pwd".equalsIgnoreCase(type)) {
            // The PIN widget takes engine.getPinKey() when it is built.
            v = new UPPinWidget(context, engine.getPinKey(), width, field);
            
        } 
        else if ("text".equalsIgnoreCase(type)) {
            v = new TextWidget(context, width, field);
            
        } 
        else if ("string".equalsIgnoreCase(type)) {
            v = new StringWidget(context, field);
            
        } 
        else if ("cert_id".equalsIgnoreCase(type)) {
            v = new CertIdWidget(context, width, field);
            
        } 
        else if ("cert_type".equalsIgnoreCase(type)) {
            v = new CertTypeWidget(context, width, field);
        } 
        else if ("name".equalsIgnoreCase(type)) {
            v = new NameWidget(context, width, field);
            
        } 
        else if ("hidden".equalsIgnoreCase(type)) {
            v = new HiddenWidget(context, field);
        }
        
        return v;
    }
    
    /**
     * Hides the first PIN keyboard found open and returns true; returns false when no PIN widget
     * has its keyboard showing. Back, the agreement link and the pay button all call it before
     * doing anything else.
     */
    final boolean handlePinInput() {
        for (Iterator it = elements.iterator(); it.hasNext();) {
            SensitiveWidget widget = (SensitiveWidget) it.next();
            
            if (!(widget instanceof UPPinWidget)) {
                continue;
            }
            
            UPPinWidget pinWidget = (UPPinWidget) widget;
            
            if (pinWidget.isKeyboardVisible()) {
                pinWidget.hideKeyboard();
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Joins every widget's value in form order, each one preceded by a comma. Values a and b give
     * ,a,b, and an empty form gives an empty string.
     */
    final String collectElementValues() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < elements.size(); i++) {
            sb.append(",");
            sb.append(((SensitiveWidget) elements.get(i)).getValue());
        }
        return sb.toString();
    }
    
    /**
     * Sends the payment with all collected values, then clears the sensitive inputs and moves to
     * step 3, so the reply is read for a query number.
     */
    final void submitPayment() {
        canGoBack = false;
        engine.pay(payData.transactionId, "1", "1", 
            smsAgreeBox==null? "yes": 
                (smsAgreeBox.isChecked()? "yes": "no"), collectElementValues());
        // The values were already read for the pay call, so clearing here does not change what was
        // sent.
        clearSensitiveInfo(elements);
        step = 3;
    }
    
    @Override
    protected final void initHeader() {
        super.initHeader();
        RelativeLayout.LayoutParams parms = new 
            RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.FILL_PARENT, 
            RelativeLayout.LayoutParams.WRAP_CONTENT);
        TitleWidget title = new TitleWidget(getContext(), 
            LocaleStrings.current.entrustTitle);
        parms.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        headerLayout.addView(title, parms);
    }
    
    @Override
    public final void onSmsRequested(SensitiveWidget widget) {
        // Ignored while a dialog is up, so taps during a request send nothing. Also ignored when
        // the caller is not the SMS widget.
        if (isDialogShowing() || 
            !(widget instanceof SmsWidget)) {
            return;
        }
        
        String smsParams = "";
        // The card number and mobile fields are each optional in the form, but when present they
        // must be filled and valid. The first failure shows its message and sends nothing.
        SensitiveWidget panWidget = findElement("pan");
        SensitiveWidget mobileWidget = findElement("mobile");
        SensitiveWidget cvnWidget = findElement("cvn2");
        
        if (panWidget != null) {
            if (!panWidget.isFilled()) {
                showErrorMessage(String.format(
                    LocaleStrings.current.incompleteFieldFormat, panWidget.getLabel()));
                return;
            }
            if (!panWidget.isValid()) {
                showErrorMessage(String.format(
                    LocaleStrings.current.invalidFieldFormat, panWidget.getLabel()));
                return;
            }
            // Parameters are built comma-first. With card value P, mobile M and code C the string
            // is ,P,M,C; without a card field it is ,M,C.
            smsParams += "," + panWidget.getValue();
        }
        if (mobileWidget != null) {
            if (!mobileWidget.isFilled()) {
                showErrorMessage(String.format(
                    LocaleStrings.current.incompleteFieldFormat, mobileWidget.getLabel()));
                return;
            }
            if (!mobileWidget.isValid()) {
                showErrorMessage(String.format(
                    LocaleStrings.current.invalidFieldFormat, mobileWidget.getLabel()));
                return;
            }
            smsParams += "," + mobileWidget.getValue();
        }
        
        // The security code is added only when it is non-empty.
        if (cvnWidget != null && 
            cvnWidget.getValue().length() > 0) {
            smsParams += "," + cvnWidget.getValue();
        }
        
        canGoBack = false;
        // The progress dialog stays up until the step 1 reply dismisses it.
        dialog.showProgress(LocaleStrings.current.loadingText);
        engine.requestSms(payData.transactionId, smsParams);
        step = 1;
    }

    /**
     * A request has finished and data were received.
     */
    @Override
    public final void onResponse(JSONObject jsonData) {
        SmsWidget smsWidget = null;

        switch (step) {

        // SMS sent: the button is disabled and shows 60 at once. The thread then posts the
        // remaining seconds each second until it re-enables the button.
        case 1:
            smsWidget = (SmsWidget)
                findElement("sms");
            
            if (smsWidget != null) {
                Thread th = new SmsCountdownThread(this);
                smsWidget.setButtonState(
                    false, String.format(LocaleStrings.current.smsCountdownFormat, 60));
                th.start();
            }
            
            dismissDialog();
            step = 0;
            break;

        case 2:
            // A reply without qn cannot be polled, so it goes to handleError(2).
            queryNumber = JsonUtil.getString(jsonData, "qn");
            if (queryNumber == null) {
                handleError(2);
                break;
            }
            
            // Type 01 polling follows sendAction; a 00 status for it leads to submitPayment.
            queryStatus(queryNumber, "01");
            queryType = "01";
            
            break;

        case 3:
            queryNumber = JsonUtil.getString(jsonData, "qn");
            if (queryNumber == null) { 
                handleError(2);
                break;
            }

            // Type 02 polling follows pay; a 00 status for it finishes the flow.
            queryStatus(queryNumber, "02");
            queryType = "02";

            break;
            
        case 4:
            // Polling continues while retries remain and status is not 00; a missing status also
            // counts as not 00.
            status = JsonUtil.getString(jsonData, "status");
            
            if (retryCount > 0 && 
                !"00".equalsIgnoreCase(status)) {
                queryStatus(queryNumber, queryType);
            }
            else { 
                step = 0;
                
                if ("00".equalsIgnoreCase(status)) {
                    
                    if (queryType.equalsIgnoreCase("01")) {
                        // submitPayment sets step 3. retryCount is not reset here, so the type 02
                        // polling uses whatever retries the type 01 polling left.
                        submitPayment();
                    } 
                    else if (queryType.equalsIgnoreCase("02")) {
                        payData.resultTable = 
                            JsonUtil.getJsonArray(jsonData, 
                                "result");
                        
                        dismissDialog();
                        step = 0;
                        SensitiveWidget panWidget = findElement("pan");
                        if (panWidget != null) {
                            // Keeps only the last four characters as panTail, and only when the
                            // trimmed text is longer than four: 12345678 gives 5678.
                            String pan = ((TextInput) panWidget).getText();
                            if (pan != null && pan.trim().length() > 4) {
                                payData.result.panTail = pan.substring(pan.length() - 4);
                            }
                        }                        
                        payData.commitResult();
                        // The result is committed before the next page opens.
                        openPageForType(8);
                    }
                    
                } 
                else {
                    // Here the retries are used up and the status is still not 00.
                    if (retryCount <= 0) 
                        handleError(1);
                }
            }
            
            break;
        // Step 0 means no request is waiting, so a stray reply is ignored.
        case 0:
            break;
        }
    }
    
    @Override
    protected final void initContent() {
        super.initContent();
        // Clearing first keeps elements in step with the widgets on screen. Without it,
        // findElement could return a widget from the previous layout.
        elements.clear();
        RelativeLayout parent = contentLayout;
        parent.removeAllViews();        
        // This local contentLayout shadows the base field, which serves as its parent.
        RelativeLayout contentLayout = 
            createLayout(context);
        RelativeLayout.LayoutParams parms = new 
            RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.FILL_PARENT, 
            RelativeLayout.LayoutParams.WRAP_CONTENT);
        parent.addView(contentLayout, parms);
    }
    
    /**
     * Back action: first closes an open PIN keyboard, and goes back a page only when none was
     * open.
     */
    @Override
    public final void onBackPressed() {
        if (!handlePinInput())
            goBack();
    }
    
    @Override
    public final boolean handleMessage(Message msg) {
        // Without an SMS widget the message is dropped and false is returned, leaving
        // smsSecondsLeft unchanged.
        SmsWidget sms = (SmsWidget)
            findElement("sms");
        if (sms == null) 
            return false;
        
        switch (msg.what) {
        case 0: 
            smsSecondsLeft = msg.arg1;
            sms.setButtonState(false, String.format(LocaleStrings.current.smsCountdownFormat, 
                msg.arg1));
            return true;
        // what 1 arrives once, at the end or on interrupt, and re-enables the button with its
        // normal label.
        case 1: 
            smsSecondsLeft = 0;
            sms.setButtonState(true, LocaleStrings.current.smsButtonText);
            return true;
        default:
            return false;
        }                
    }
    
    @Override
    protected final void onDetachedFromWindow () {
        super.onDetachedFromWindow();
        
        // Hides the PIN keyboard when the view leaves the window; forms without a pwd field skip
        // this step.
        SensitiveWidget pinWidget = findElement("pwd");
        if (pinWidget != null) 
            ((UPPinWidget)pinWidget).hideKeyboard();
    }
}
