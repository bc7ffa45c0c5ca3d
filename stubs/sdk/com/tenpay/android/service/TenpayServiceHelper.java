// Stand-in for the outside pay app's client library com.tenpay.android.service.TenpayServiceHelper
// (pay type 102). It reports the outside app as installed when the package
// "com.tenpay.android.service" is known to the PackageManager, and answers pay() later on the
// caller's handler with a JSON result {statusCode, info, result}. Billing rule: the user gives up
// (statusCode "66200003") unless a test called setStatusCode, e.g. with "0" for paid.
package com.tenpay.android.service;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TenpayServiceHelper {
	public static final String PACKAGE_NAME = "com.tenpay.android.service";
	static final String GAVE_UP = "66200003";
	private static volatile String statusCode = GAVE_UP;

	private final Context context;
	private boolean logEnabled = false;

	public TenpayServiceHelper(Context context) {
		this.context = context;
	}

	// Test hook: the status the next payments end with ("0" paid, "66200003" user gave up, ...).
	public static void setStatusCode(String code) {
		statusCode = code;
	}

	public void setLogEnabled(boolean enabled) {
		logEnabled = enabled;
	}

	// The version argument is not compared: any installed copy counts.
	public boolean isTenpayServiceInstalled(int version) {
		try {
			context.getPackageManager().getPackageInfo(PACKAGE_NAME, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	// Replies through the handler's queue: Message.what = what, obj = the JSON result string.
	public void pay(Map params, Handler handler, int what) {
		Object token = params == null ? null : params.get("token_id");
		String code = statusCode;
		String info;
		if (token == null || token.toString().length() != 32) {
			code = "66210013";
			info = "订单信息错误";
		} else if (code.equals("0")) {
			info = "支付成功";
		} else if (code.equals(GAVE_UP)) {
			info = "用户放弃支付";
		} else {
			info = "支付失败";
		}
		JSONObject reply = new JSONObject();
		try {
			reply.put("statusCode", code);
			reply.put("info", info);
			reply.put("result", code.equals("0") ? "token_id=" + token : "");
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		if (logEnabled)
			Log.d("TenpayServiceHelper", "pay " + params + " -> " + reply);
		handler.sendMessage(handler.obtainMessage(what, reply.toString()));
	}
}
