package com.unionpay.mpay.views;

import org.json.JSONObject;

/**
 * Page hook for a successful reply: PayViewBase.handleResult passes the reply's "params" (null
 * when it has none).
 */
public interface DataCallback {
	/**
	 * data may be null, so check it before use.
	 */
	void onResponse(JSONObject data);
}
