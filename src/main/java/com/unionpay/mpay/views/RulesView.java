/*
 * Builds a payment form from the field descriptions in payData.entrustRules: one input widget per
 * known field type, then an agreement checkbox with a link and a confirm button. The widgets are
 * kept in elements in field order. ConfirmClickListener validates them and submits their values,
 * and an SMS widget calls back into onSmsRequested, which validates the card and mobile fields
 * before asking the engine for a code. Replies from the engine arrive in onResponse, which uses
 * state to tell them apart. A submit reply with a qn starts a run of status queries, and a "00"
 * status stores the card and mobile values in payData and opens page type 6.
 */
package com.unionpay.mpay.views;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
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
import com.unionpay.mpay.widgets.TextWidget;
import com.unionpay.mpay.widgets.TitleWidget;
import com.unionpay.mpay.widgets.UPPinWidget;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form for the fields listed in payData.entrustRules. state records which request a reply in
 * onResponse belongs to: 101 after an SMS request, 102 after submit, 103 while the submit's
 * status is queried, 100 when idle.
 */
public final class RulesView extends PayViewBase implements ElementListener {
	/**
	 * Status query budget. ConfirmClickListener sets it back to 5 before each submit, so each submit
	 * allows five status queries.
	 */
	int retryCount = 5;
	/**
	 * Input widgets in the order of payData.entrustRules, leaving out fields of unknown type or
	 * that fail to parse; ConfirmClickListener validates them and joins their values in this
	 * order.
	 */
	ArrayList elements = null;
	/**
	 * Package-visible so that ConfirmClickListener can set 102 after a submit.
	 */
	int state = 100;
	/**
	 * The qn from the submit reply, reused by each later status query of that submit.
	 */
	private String qnValue = "";
	/**
	 * Stays null when there are no fields; ConfirmClickListener then skips the agreement check.
	 */
	CheckBox agreeCheckBox = null;
	private View.OnClickListener confirmListener = new ConfirmClickListener(this);
	private View.OnClickListener agreementListener = new AgreementLinkListener(this);

	public RulesView(Context context) {
		super(context);

		layoutStage = 2;
		// elements must exist before initContent runs, because building the form fills it.
		elements = new ArrayList(1);

		setBackgroundColor(0xffe9f4f9);
		initHeader();
		initContent();
	}

	private ViewGroup createElementsLayout(Context context, JSONArray fields) {
		LinearLayout linearLayout;
		// A null or empty field list gives no form at all: no widgets, no checkbox and no confirm
		// button.
		if(fields == null || fields.length() <= 0) {
        	linearLayout = null;
        } else {
        	linearLayout = new LinearLayout(context);
        	linearLayout.setOrientation(LinearLayout.VERTICAL);
	        int margin = ScreenConstants.borderWidth;
	        SensitiveWidget sensitiveWidget = null;
	        LinearLayout.LayoutParams layoutparams = null;
	        for(int i = 0; i < fields.length(); i++) {
	            JSONObject jsonObject = null;
				try {
					jsonObject = fields.getJSONObject(i);
					String type = JsonUtil.getString(jsonObject, "type");
					// Widgets get the screen width less four border widths, so 480 and 10 give
					// 440. The "string" and "hidden" widgets are built without it.
					int width = ScreenConstants.screenWidth - ScreenConstants.borderWidth * 4;
					sensitiveWidget = null;
					// Types match case-insensitively. An unknown type leaves sensitiveWidget null,
					// so that field gets no widget and adds no value to the submit.
					if("pan".equalsIgnoreCase(type)) {
					    sensitiveWidget = new PanWidget(this.context, width, jsonObject);
					} else if("mobile".equalsIgnoreCase(type)){
					    sensitiveWidget = new MobileWidget(this.context, width, jsonObject);
					} else if("sms".equalsIgnoreCase(type)){
					    sensitiveWidget = new SmsWidget(this.context, width, jsonObject, this);
					} else if("cvn2".equalsIgnoreCase(type)){
					    sensitiveWidget = new SecureWidget(this.context, width, jsonObject);
					} else if("expire".equalsIgnoreCase(type)){
					    sensitiveWidget = new SecureInputWidget(this.context, width, jsonObject);
					} else if("pwd".equalsIgnoreCase(type)){
					    // The pwd widget needs the engine's PIN key, so engine must already be set
					    // when the constructor builds the form.
					    sensitiveWidget = new UPPinWidget(this.context, engine.getPinKey(), width, jsonObject);
					} else if("text".equalsIgnoreCase(type)){
					    sensitiveWidget = new TextWidget(this.context, width, jsonObject);
					} else if("string".equalsIgnoreCase(type)){
					    sensitiveWidget = new StringWidget(this.context, jsonObject);
					} else if("cert_id".equalsIgnoreCase(type)){
					    sensitiveWidget = new CertIdWidget(this.context, width, jsonObject);
					} else if("cert_type".equalsIgnoreCase(type)){
					    sensitiveWidget = new CertTypeWidget(this.context, width, jsonObject);
					} else if("name".equalsIgnoreCase(type)){
					    sensitiveWidget = new NameWidget(this.context, width, jsonObject);
					} else if("hidden".equalsIgnoreCase(type)){
					    sensitiveWidget = new HiddenWidget(this.context, jsonObject);
	                }
				    layoutparams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
				    layoutparams.topMargin = margin;
				    layoutparams.leftMargin = margin;
				    layoutparams.rightMargin = margin;
				    // Only the last field gets a bottom margin, so when that field has an unknown
				    // type no widget gets one.
				    if(i == fields.length() - 1) {
				        layoutparams.bottomMargin = margin;
				    }
				} catch(JSONException e) {
					e.printStackTrace();
					UPLog.error("uppay", "");
				}
			    if(sensitiveWidget != null) {
				    linearLayout.addView(sensitiveWidget, layoutparams);
				    elements.add(sensitiveWidget);
				    // a row that fails to parse must not add the previous widget again
				    sensitiveWidget = null;
				}
			}

	        // These parameters are shared by the agreement row: padded sides and a top margin of
	        // one border width.
	        layoutparams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
	        layoutparams.leftMargin = ScreenConstants.padding;
	        layoutparams.rightMargin = layoutparams.leftMargin;
	        layoutparams.topMargin = margin;

	        LinearLayout checkBoxLayout = new LinearLayout(this.context);
	        checkBoxLayout.setOrientation(LinearLayout.HORIZONTAL);

	        agreeCheckBox = new CheckBox(this.context);
	        // The box starts checked, so the agreement check passes unless the user clears it.
	        agreeCheckBox.setChecked(true);
	        agreeCheckBox.setText(LocaleStrings.current.agreeLabel);
	        Drawable drawable = resources.getDrawable(2004, 0xffffffff, ScreenConstants.captionSize);
	        agreeCheckBox.setButtonDrawable(drawable);
	        agreeCheckBox.setTextSize(15F);
	        LinearLayout.LayoutParams checkBoxParams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            checkBoxLayout.addView(agreeCheckBox, checkBoxParams);

            int linkColor = 0xff004989;
	        TextView agreementLink = new TextView(this.context);
	        agreementLink.setText(Html.fromHtml(LocaleStrings.current.agreementHtml));
	        agreementLink.setTypeface(Typeface.MONOSPACE, Typeface.ITALIC);
	        agreementLink.setTextSize(16F);
	        agreementLink.setTextColor(linkColor);
	        // Tapping the agreement text runs agreementListener, which opens page type 7.
	        agreementLink.setOnClickListener(agreementListener);
	        LinearLayout.LayoutParams linkParams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
	        checkBoxLayout.addView(agreementLink, linkParams);

	        linearLayout.addView(checkBoxLayout, layoutparams);

	        TextView confirmButton = new TextView(this.context);
	        confirmButton.setText(LocaleStrings.current.confirmLabel);
			confirmButton.setTextSize(25F);
			confirmButton.setTextColor(0xffffffff);
			confirmButton.setGravity(Gravity.CENTER);
			int rowHeight = ScreenConstants.rowHeight;
			Drawable buttonDrawable = resources.getDrawable(2008);
			confirmButton.setBackgroundDrawable(buttonDrawable);
			// The confirm button runs ConfirmClickListener, which validates the widgets in
			// elements and submits them.
			confirmButton.setOnClickListener(confirmListener);
	        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, rowHeight);
	        buttonParams.topMargin = ScreenConstants.borderWidth;
	        buttonParams.leftMargin = buttonParams.topMargin;
	        buttonParams.rightMargin = buttonParams.topMargin;
	        linearLayout.addView(confirmButton, buttonParams);
        }
        return linearLayout;
    }

    private void queryStatus(String qn, String type)
    {
        state = 103;
        UPLog.error("uppay", "" + retryCount);
        // The wait grows by 4 with each query of one submit: retryCount 5, 4, 3, 2 and 1 give 4,
        // 8, 12, 16 and 20.
        int waitTime = (5 - retryCount) * 4 + 4;
        UPLog.error("uppay", "wait time=" + waitTime);
        engine.queryStatus(qn, type, waitTime);
        // Decremented after the call, so onResponse stops querying once it reaches 0.
        retryCount = retryCount - 1;
    }

    /**
     * Takes the value of the first widget whose key matches case-insensitively. Returns "" when
     * no widget has the key.
     */
    private String getElementValue(String key) {
    	String value = "";
        for(Iterator iterator = elements.iterator(); iterator.hasNext();) {
            SensitiveWidget sensitiveWidget = (SensitiveWidget)iterator.next();
            if(sensitiveWidget.getKey().equalsIgnoreCase(key)) {
                value = sensitiveWidget.getValue();
                break;
            }
        }
        return value;
    }

    /**
     * Returns the first widget whose key matches case-insensitively, or null when none does; each
     * caller checks for null.
     */
    private SensitiveWidget findElement(String key) {
        for(Iterator iterator = elements.iterator(); iterator.hasNext();) {
            SensitiveWidget sensitiveWidget = (SensitiveWidget)iterator.next();
            if(sensitiveWidget.getKey().equalsIgnoreCase(key)) {
                return sensitiveWidget;
            }
        }

        return null;
    }

    /**
     * Hides the keyboard of the first PIN widget that has it open and returns true, or returns
     * false when none was open. Back uses the result to decide whether the press was used up, and
     * the confirm and agreement listeners call it to close the keyboard before they act.
     */
    final boolean handlePinInput() {
        boolean flag = false;
        for(Iterator iterator = elements.iterator(); iterator.hasNext();) {
            SensitiveWidget sensitiveWidget = (SensitiveWidget)iterator.next();
            if((sensitiveWidget instanceof UPPinWidget) && ((UPPinWidget)sensitiveWidget).isKeyboardVisible()) {
                ((UPPinWidget)sensitiveWidget).hideKeyboard();
                flag = true;
                break;
            }
        }

        return flag;
    }

	@Override
	protected final void initHeader() {
		super.initHeader();

		android.widget.RelativeLayout.LayoutParams layoutparams = new android.widget.RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        TitleWidget titlewidget = new TitleWidget(getContext(), LocaleStrings.current.rulesTitle);
        layoutparams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        headerLayout.addView(titlewidget, layoutparams);
	}

	@Override
	public final void onSmsRequested(SensitiveWidget sensitiveWidget) {
	    // Only a request from an SMS widget counts, and none is sent while a dialog is showing,
	    // which keeps a second request from starting during the progress dialog of the first.
	    if(sensitiveWidget instanceof SmsWidget && !isDialogShowing()){
	        SensitiveWidget mobileWidget = findElement("mobile");
	        SensitiveWidget panWidget = findElement("pan");
	        String smsElements = "";
	        // The card number is checked first, then the mobile number. Each is checked and sent
	        // only if the form has that field, and the first failure shows its message and sends
	        // nothing.
	        if(panWidget != null) {
	            if(!panWidget.isFilled()) {
	            	showErrorMessage(String.format(LocaleStrings.current.requiredMessage, panWidget.getLabel()));
	                return;
	            }
	            if(!panWidget.isValid()) {
	            	showErrorMessage(String.format(LocaleStrings.current.invalidMessage, panWidget.getLabel()));
	                return;
	            }
	            // Each value is appended with a leading comma, so values "A" and "B" give ",A,B".
	            // Unlike the submit string, the leading comma stays, and with neither field the
	            // string is empty.
	            smsElements = smsElements + "," + panWidget.getValue();
	        }
	        if(mobileWidget != null) {
	            if(!mobileWidget.isFilled()) {
	            	showErrorMessage(String.format(LocaleStrings.current.requiredMessage, mobileWidget.getLabel()));
	                return;
	            }
	            if(!mobileWidget.isValid()) {
	            	showErrorMessage(String.format(LocaleStrings.current.invalidMessage, mobileWidget.getLabel()));
	                return;
	            }
	            smsElements = smsElements + "," + mobileWidget.getValue();
	        }
	        // Back is blocked and state is set to 101 before the request, so the reply is read as
	        // an SMS reply.
	        canGoBack = false;
	        state = 101;
	        dialog.showProgress(LocaleStrings.current.processingMessage);
	        engine.requestSms(payData.transactionId, smsElements);
	    }
	}

	@Override
	public final void onResponse(JSONObject jsonobject) {
		switch(state) {
		default:
		case 100:
			break;
		case 101:
			// Reply to requestSms: resets the SMS widget, closes the dialog and returns to idle.
			SensitiveWidget smsWidget = findElement("sms");
			if(smsWidget != null) {
				((SmsWidget) smsWidget).reset();
			}
			dialog.dismiss();
			state = 100;
			break;
		case 102:
			// Reply to submit: a non-empty qn starts the status queries with code "03"; otherwise
			// error 2.
			qnValue = JsonUtil.getString(jsonobject, "qn");
			if(qnValue != null && qnValue.length() > 0) {
				queryStatus(qnValue, "03");
			} else {
				handleError(2);
			}
			break;
		case 103:
			String status = JsonUtil.getString(jsonobject, "status");
            // Queries again until status "00" or the budget runs out. After five queries, a
            // non-"00" status leads to handleError(1).
            if(retryCount > 0 && !"00".equalsIgnoreCase(status)) {
            	queryStatus(qnValue, "03");
            } else {
            	state = 100;
				if("00".equalsIgnoreCase(status)) {
					dismissDialog();
					// The card and mobile values are read from the widgets by key, giving "" for
					// any field the form lacks.
					payData.pan = getElementValue("pan");
					payData.mobile = getElementValue("mobile");
					openPageForType(6);
				} else if (retryCount <= 0) {
					handleError(1);
				}
            }
			break;
		}
	}

	@Override
	protected final void initContent() {
		super.initContent();

		// contentLayout is cleared before the form is added, so only the form is shown there.
		contentLayout.removeAllViews();
		ViewGroup elementsLayout = createElementsLayout(context, payData.entrustRules);
		android.widget.RelativeLayout.LayoutParams relativeLayoutParams = new android.widget.RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        // Nothing is added when createElementsLayout returns null for an empty rule list.
        if(elementsLayout != null) {
        	contentLayout.addView(elementsLayout, relativeLayoutParams);
        }
	}

	@Override
	public final void onBackPressed() {
		// If a PIN keyboard was open, this only closes it; otherwise payData is cleared and
		// the page goes back.
		if(!handlePinInput()) {
			payData.clear();
			goBack();
		}
	}
}
