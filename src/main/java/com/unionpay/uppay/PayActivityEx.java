package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.unionpay.mpay.global.ScreenConstants;
import com.unionpay.mpay.resource.ResourceManager;
import com.unionpay.mpay.utils.JsonUtil;
import com.unionpay.mpay.utils.ResponseListener;
import com.unionpay.mpay.utils.UPPayEngine;
import com.unionpay.mpay.views.BankListView;
import com.unionpay.mpay.views.PayViewBase;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Host of the plug-in's pages, started for a result with the string extras "tn" and "mode". It
 * gets the order for the tn through the engine, then opens BankListView. The pages send
 * "pay_result" (success, fail or cancel) back to the caller.
 */
public final class PayActivityEx extends Activity implements ResponseListener {
	private final PayState payData = new PayState();
	private UPPayEngine engine = null;
	/**
	 * Open pages, the current one last.
	 */
	private final ArrayList<PayViewBase> pages = new ArrayList<PayViewBase>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Done before any page is built, because pages and widgets read ScreenConstants.
		ScreenConstants.initialize(this);
		payData.transactionId = getIntent().getStringExtra("tn");
		engine = new UPPayEngine(getIntent().getStringExtra("mode"));
		// Registered before requestOrder so the reply reaches handleResult.
		engine.register(this);
		engine.requestOrder(payData.transactionId);
	}

	/**
	 * The engine for UPPayEngine.class.toString(), the PayState for null.
	 */
	public Object getService(String key) {
		if (key == null) {
			return payData;
		}
		// Matched against Class.toString(), e.g. "class com.unionpay.mpay.utils.UPPayEngine". Any
		// other non-null key gives null.
		return UPPayEngine.class.toString().equals(key) ? engine : null;
	}

	/**
	 * Reply to the order request. Without an order the payment fails at once.
	 */
	@Override
	public void handleResult(int postResult, String data) {
		JSONObject params = null;
		if (postResult == 0) {
			try {
				JSONObject reply = new JSONObject(data);
				// Only resp "00" counts. Other codes, a parse error and a non-zero postResult all
				// end below as "fail".
				if ("00".equals(JsonUtil.getString(reply, "resp"))) {
					params = JsonUtil.getJsonObject(reply, "params");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// The failure still goes back with RESULT_OK. The outcome is carried in the "pay_result"
		// extra.
		if (params == null) {
			payData.request.result = "fail";
			Intent intent = new Intent();
			intent.putExtra("pay_result", payData.request.result);
			setResult(RESULT_OK, intent);
			finish();
			return;
		}
		payData.orderInfo = JsonUtil.getJsonArray(params, "orderInfo");
		payData.extraInfo = JsonUtil.getJsonObject(params, "extraInfo");
		payData.cards = JsonUtil.getJsonArray(params, "cards");
		// hasCards is true only for a non-empty array, and then the first card is selected.
		payData.hasCards = payData.cards != null && payData.cards.length() > 0;
		payData.selectedIndex = payData.hasCards ? 0 : -1;
		payData.active = params.optBoolean("active");
		payData.status = params.optInt("status");
		// A bound card is used only when the session is active and status is not 100.
		payData.useBoundCard = payData.active && payData.status != 100;
		payData.action = JsonUtil.getString(params, "action");
		payData.actionData = JsonUtil.getString(params, "action_data");
		// Opened only after payData is filled.
		openPage(new BankListView(this));
	}

	/**
	 * Shows page and keeps the pages before it.
	 */
	public void openPage(PayViewBase page) {
		// Earlier pages stay in the list so goBack can show them again.
		pages.add(page);
		setContentView(page);
	}

	/**
	 * Goes back one page; leaving the first page closes the activity.
	 */
	public void goBack() {
		// Needs at least one open page. remove on an empty list throws.
		pages.remove(pages.size() - 1);
		if (pages.isEmpty()) {
			finish();
		} else {
			setContentView(pages.get(pages.size() - 1));
		}
	}

	@Override
	public void onBackPressed() {
		if (pages.isEmpty()) {
			super.onBackPressed();
		} else {
			// While a page is open, back goes to that page, not to the activity.
			pages.get(pages.size() - 1).onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		// The ResourceManager cache is cleared whenever the activity is destroyed.
		ResourceManager.getInstance(this).clearCache();
		super.onDestroy();
	}
}
