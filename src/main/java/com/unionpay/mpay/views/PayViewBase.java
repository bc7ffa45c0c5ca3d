/*
 * Base for the payment screens, each a full-screen RelativeLayout that takes the engine and the
 * shared PayState from the hosting PayActivityEx. Server replies arrive in handleResult, which
 * turns transport codes and the JSON "resp" field into error IDs; getErrorMessage maps those IDs
 * to localized text shown through showDialog, and only a successful reply's "params" object
 * reaches the subclass's onResponse. Subclasses call initHeader before initContent, since
 * initContent places its scroll area below the header. exitPage reports payData.request.result
 * back to the caller in a way chosen by request.type, then finishes the activity.
 */
package com.unionpay.mpay.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.unionpay.mpay.global.ScreenConstants;
import com.unionpay.mpay.languages.LocaleStrings;
import com.unionpay.mpay.resource.ResourceManager;
import com.unionpay.mpay.utils.JsonUtil;
import com.unionpay.mpay.utils.ResponseListener;
import com.unionpay.mpay.utils.UPLog;
import com.unionpay.mpay.utils.UPPayEngine;
import com.unionpay.mpay.widgets.ClearableWidget;
import com.unionpay.mpay.widgets.DialogWidget;
import com.unionpay.mpay.widgets.SecureInputWidget;
import com.unionpay.mpay.widgets.SecureWidget;
import com.unionpay.mpay.widgets.SensitiveWidget;
import com.unionpay.mpay.widgets.UPPinWidget;
import com.unionpay.uppay.PayActivityEx;
import com.unionpay.uppay.PayState;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PayViewBase extends RelativeLayout implements ResponseListener, DataCallback {
	protected PayState payData = null;
	protected DialogWidget dialog = null;
	protected RelativeLayout contentLayout = null;
	protected RelativeLayout headerLayout = null;
	protected View headerView = null;
	protected ResourceManager resources = null;
	protected Context context = null;
	protected UPPayEngine engine = null;
	/**
	 * Values from the most recent parsed reply; respMsg becomes the dialog text for error IDs 3
	 * and 17.
	 */
	private String respCode = null;
	private String respMsg = null;
	/**
	 * onBackPressed does nothing while this is false; handleResult sets it back to true on every
	 * reply.
	 */
	protected boolean canGoBack = true;
	protected int layoutStage = 0;

	public PayViewBase(Context context) {
		super(context);
		this.context = context;
		// The context must be a PayActivityEx, or this cast throws; getService(null) is what
		// yields the shared PayState.
		PayActivityEx activity = (PayActivityEx) context;
		engine = (UPPayEngine) activity.getService(UPPayEngine.class.toString());
		payData = (PayState) activity.getService(null);
		dialog = new DialogWidget(context);
		resources = ResourceManager.getInstance(context);
		setId(0x22b8);
		setLayoutParams(new LayoutParams(-1, -1));
		setBackgroundColor(Color.rgb(243, 243, 243));
		UPLog.debug("uppayEx", "UPViewBase:" + this.toString());
	}

	/**
	 * Clears only entries that are UPPinWidget, SecureWidget or SecureInputWidget, through the
	 * ClearableWidget cast; other entries are left as they are. A null or empty list does nothing,
	 * and every element must be a SensitiveWidget or the cast throws.
	 */
	protected static void clearSensitiveInfo(List list) {
		UPLog.info("uppay", "clearSentiveInfo() +++");
		if (list != null && list.size() > 0) {
			Iterator iterator = list.iterator();
			do {
				if (!iterator.hasNext()) {
					break;
				}
				SensitiveWidget sensitivewidget = (SensitiveWidget) iterator.next();
				if ((sensitivewidget instanceof UPPinWidget) || (sensitivewidget instanceof SecureWidget)
						|| (sensitivewidget instanceof SecureInputWidget)) {
					((ClearableWidget) sensitivewidget).clear();
				}
			} while (true);
			UPLog.info("uppay", "clearSentiveInfo() ---");
		}
	}

	protected void initHeader() {
		RelativeLayout layout = new RelativeLayout(getContext());
		// The id is taken from hashCode so initContent and subclasses can anchor views below the
		// header by getId.
		layout.setId(layout.hashCode());
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		params.addRule(10, -1);
		addView(layout, params);
		headerLayout = layout;
	}

	/**
	 * IDs 8 and 17 mark the request as failed and show a dialog whose button also exits the page;
	 * any other ID shows a dialog that only closes.
	 */
	public void handleError(int errID) {
		if (errID == 8 || errID == 17) {
			payData.request.result = "fail";
			UPLog.info("uppay", "showErrDialog 1");
			showDialog(getErrorMessage(errID), true);
		} else {
			UPLog.info("uppay", "showErrDialog 2");
			showDialog(getErrorMessage(errID), false);
		}
	}

	@Override
	public final void handleResult(int postResult, String data) {
		// A nonzero postResult is handed to handleError as the error ID itself; 0 means a body
		// arrived and must be parsed.
		int errorID = 0;
		// A reply has arrived, so back navigation blocked during the request is allowed again.
		canGoBack = true;
		UPLog.info("uppay", " " + toString());
		if (postResult != 0) {
			handleError(postResult);
		} else {
			UPLog.info("uppay", "parserResponseMesage() +++");
			JSONObject jsonObject = null;
			// A null or empty body counts as a malformed reply, error 2.
			if (data == null || data.length() == 0) {
				UPLog.info("uppay", " ERROR_MSG_FORMAT");
				errorID = 2;
			} else {
				try {
					jsonObject = new JSONObject(data);
					respCode = JsonUtil.getString(jsonObject, "resp");
					respMsg = JsonUtil.getString(jsonObject, "msg");
					// Only the params object reaches onResponse; resp and msg are kept for error
					// messages.
					jsonObject = JsonUtil.getJsonObject(jsonObject, "params");

					// Comparisons ignore case. Example: resp "00" leaves errorID 0 and params go
					// to onResponse; "21" gives 17, which shows msg, sets the result to fail and
					// exits on click; any other code gives 3, which shows msg and only closes the
					// dialog.
					if (!respCode.equalsIgnoreCase("00")) {
						if (respCode.equalsIgnoreCase("21")) {
							UPLog.info("uppay", " ERROR_ORDER_TIMEOUT");
							errorID = 17;
						} else {
							UPLog.info("uppay", " ERROR_TRANSACTION");
							errorID = 3;
						}
					}
				} catch (JSONException e) {
					UPLog.info("uppay", " ERROR_MSG_FORMAT");
					errorID = 2;
				}
			}

			// Exactly one of handleError or onResponse runs for a parsed reply.
			if (errorID != 0) {
				UPLog.info("uppay", " doErrHappended()");
				handleError(errorID);
			} else {
				onResponse(jsonObject);
			}
			UPLog.info("uppay", "parserResponseMesage() ---");
		}
	}

	protected final void showErrorMessage(String message) {
		showDialog(message, false);
	}

	/**
	 * A new listener is made on each call so its exit choice matches this dialog; the second
	 * button gets no listener.
	 */
	protected final void showDialog(String msg, boolean backToMerchant) {
		ErrorDialogListener listener = new ErrorDialogListener(this, backToMerchant);
		UPLog.info("uppay", " showErrDialog(msg, boolean)  ");
		dialog.setButtonListeners(listener, null);
		dialog.showAlert(LocaleStrings.current.dialogTitle, msg, LocaleStrings.current.dialogButton);
	}

	/**
	 * IDs 3 and 17 show the server's own msg from the last reply; the others use fixed localized
	 * strings, and any ID not listed, such as 1, falls to the default message.
	 */
	protected final String getErrorMessage(int errorID) {
		String message;
		switch (errorID) {
		case 3:
		case 17:
			message = respMsg;
			break;
		case 4:
			message = LocaleStrings.current.networkErrorMessage;
			break;
		case 5:
			message = LocaleStrings.current.timeoutMessage;
			break;
		case 6:
			message = LocaleStrings.current.serverBusyMessage;
			break;
		case 2:
			message = LocaleStrings.current.badReplyMessage;
			break;
		case 7:
			message = LocaleStrings.current.sessionExpiredMessage;
			break;
		case 8:
			message = LocaleStrings.current.orderErrorMessage;
			break;
		case 9:
			message = LocaleStrings.current.cardErrorMessage;
			break;
		case 16:
			message = LocaleStrings.current.cardNotSupportedMessage;
			break;
		default:
			message = LocaleStrings.current.errorMessageDefault;
			break;
		}

		return message;
	}

	/**
	 * The ScrollView fills the space from below headerView, or headerLayout when headerView is
	 * null, down to bottomMargin above the bottom edge; contentLayout is the frame inside it that
	 * subclasses fill.
	 */
	protected void initContent() {
		RelativeLayout.LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		params.bottomMargin = ScreenConstants.bottomMargin;
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
		if (headerView != null) {
			params.addRule(RelativeLayout.BELOW, headerView.getId());
		} else if (headerLayout != null) {
			params.addRule(RelativeLayout.BELOW, headerLayout.getId());
		}
		ScrollView scrollView = new ScrollView(context);
		addView(scrollView, params);
		RelativeLayout contentFrame = new RelativeLayout(context);
		RelativeLayout.LayoutParams frameParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		frameParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
		frameParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
		scrollView.addView(contentFrame, frameParams);
		contentLayout = contentFrame;
	}

	@Override
	protected void onAttachedToWindow() {
		UPLog.debug("uppayEx", this.toString() + " onAttachedToWindow()");
		super.onAttachedToWindow();
		engine.register(this);
	}

	/**
	 * Ignored while a request is pending, for example after TabItemClickListener clears canGoBack.
	 */
	public void onBackPressed() {
		if (canGoBack) {
			goBack();
		}

	}

	/**
	 * Codes 2 to 8 each build a new page view for the activity to open; example: 6 opens
	 * EntrustView, while 0 or 9 opens nothing.
	 */
	protected final void openPageForType(int rType) {
		PayActivityEx activity = (PayActivityEx) context;
		PayViewBase view = null;
		switch (rType) {
		default:
			break;
		case 2:
			view = new BankListView(context);
			break;
		case 3:
			view = new InfoView(context);
			break;
		case 4:
			view = new TabbedBankView(context);
			break;
		case 5:
			view = new RulesView(context);
			break;
		case 6:
			view = new EntrustView(context);
			break;
		case 7:
			view = new AgreementView(context);
			break;
		case 8:
			view = new ResultView(context);
			break;
		}
		if (view != null) {
			activity.openPage(view);
		}
	}

	/**
	 * True when payData is not active, or when its status is 100; an active state with any other
	 * status gives false.
	 */
	protected final boolean isSessionValid() {
		return !payData.active || payData.status == 100;
	}

	protected final void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * The caller is told the result only when request.result is non-empty; types 0 and 2 use an
	 * activity result, 1, 4 and 1000 the browser route, 3 a result with extra fields, and other
	 * types nothing. The activity finishes in every case.
	 */
	public final void exitPage() {
		UPLog.debug("uppay", "exit() +++");
		UPLog.info("uppay", "reqId=" + payData.request.type);
		PayActivityEx activity = (PayActivityEx) context;
		if (payData.request.result.length() > 0) {
			UPLog.info("uppay", "result=" + payData.request.result);
			switch (payData.request.type) {
			case 0:
			case 2:
				notifyAppResult(payData.request.result, activity);
				break;
			case 1:
			case 4:
			case 1000:
				notifyBrowserResult(payData.request.result, activity);
				break;
			case 3:
				notifyTencentJarResult(activity);
				break;
			default:
				break;
			}
		}
		activity.finish();
		UPLog.debug("uppay", "exit() +++");
	}

	/**
	 * The result string goes back as the "pay_result" extra of the activity result.
	 */
	private void notifyAppResult(String result, PayActivityEx activity) {
		UPLog.debug("uppay", "notifyAppResult() +++");
		Intent intent = new Intent();
		intent.putExtra("pay_result", result);
		activity.setResult(-1, intent);
		UPLog.debug("uppay", "notifyAppResult() ---");
	}

	/**
	 * The result becomes a code, "fail" to "1", "cancel" to "-1" and anything else to "0",
	 * ignoring case, appended to payData.resultUrl. Type 1 broadcasts on request.resultAction,
	 * type 4 first broadcasts an inactive-state intent and then uses a fixed action, and type 1000
	 * opens the URL in a browser instead.
	 */
	private void notifyBrowserResult(String result, PayActivityEx activity) {
		UPLog.debug("uppay", " notifyBrowserResult() +++ ");
		Intent intent = null;
		String code = result.equalsIgnoreCase("fail") ? "1" : result.equalsIgnoreCase("cancel") ? "-1" : "0";
		switch (payData.request.type) {
		case 1:
			intent = new Intent(payData.request.resultAction);
			UPLog.debug("uppay", " other browser ");
			break;
		case 4:
			Intent stateIntent = new Intent("com.UCMobile.PluginApp.ActivityState");
			stateIntent.putExtra("ActivityState", "inactive");
			stateIntent.addCategory("android.intent.category.DEFAULT");
			activity.sendBroadcast(stateIntent);
			intent = new Intent("com.unionpay.uppay.resultURL");
			UPLog.debug("uppay", " uc browser ");
			break;
		default:
			break;
		}
		// Example: a result of "cancel" appends "-1" to resultUrl.
		String url = payData.resultUrl + code;
		UPLog.info("uppay", "result URL= " + url);
		if (1000 == payData.request.type) {
			// this request type opens the result page in a browser instead of broadcasting it
			Uri uri = Uri.parse(url);
			Intent viewIntent = new Intent("android.intent.action.VIEW", uri);
			viewIntent.addCategory("android.intent.category.BROWSABLE");
			activity.startActivity(viewIntent);
		} else {
			// For types 1 and 4 the URL travels as the "ResultURL" extra of the broadcast.
			intent.putExtra("ResultURL", url);
			activity.sendBroadcast(intent);
		}
		UPLog.debug("uppay", " notifyBrowserResult() --- ");
	}

	/**
	 * Returns the result together with the request's identifier, bank and card fields as extras of
	 * the activity result; bankInfo and cardType are filled by TabItemClickListener for this
	 * request type.
	 */
	private void notifyTencentJarResult(PayActivityEx activity) {
		UPLog.debug("uppay", "notifyTencentJarResult() +++");
		Intent intent = new Intent();
		intent.putExtra("pay_result", payData.request.result);
		intent.putExtra("tencentWID", payData.request.tencentWid);
		intent.putExtra("tencentUID", payData.request.tencentUid);
		intent.putExtra("bankInfo", payData.request.bankInfo);
		intent.putExtra("cardType", payData.request.cardType);
		intent.putExtra("cardNo", payData.request.cardNo);
		UPLog.debug("uppay",
				"wID:" + payData.request.tencentWid + "\n uID:" + payData.request.tencentUid + "\n bankInfo:"
						+ payData.request.bankInfo + "\n cardType:" + payData.request.cardType);
		activity.setResult(-1, intent);
		UPLog.debug("uppay", "notifyTencentJarResult() ---");
	}

	public final void goBack() {
		((PayActivityEx) context).goBack();
	}

	/**
	 * A null dialog counts as not showing.
	 */
	protected final boolean isDialogShowing() {
		boolean isShowing = false;
		if (dialog != null && dialog.isShowing()) {
			isShowing = true;
		}
		UPLog.info("uppay", " dialog showing:" + isShowing);
		return isShowing;
	}
}
