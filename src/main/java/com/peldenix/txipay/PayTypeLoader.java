/*
 * Runs off the main thread to fetch the entries under the current payType from the server. It
 * signs mch_id, app_id and pay_type_id with an MD5 over the query string plus the tx key, then
 * posts them as get_paytype. The reply is parsed into TxPaySdk.pendingList, and code 4 is posted
 * to entrance.handler for types 12 and 13, or code 3 otherwise. Any failure posts -3 instead.
 */
package com.peldenix.txipay;

import android.os.Message;

import com.peldenix.base.TxPaySdk;

import java.util.ArrayList;
import java.util.LinkedHashMap;

final class PayTypeLoader implements Runnable {

	final TxEntrance entrance;

	PayTypeLoader(TxEntrance txpayactivity)
	{
		entrance = txpayactivity;
	}

    @Override
	public final void run() {
		try {
			LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
			params.put("mch_id", TxPaySdk.mchID);
			params.put("app_id", TxPaySdk.appID);
			params.put("pay_type_id", TxPaySdk.payType + "");
			String sv = TxPaySdk.buildQueryString(params)
					+ "||tx_key=" + TxPaySdk.txKey;
			String signData = TxPaySdk.md5(sv);
			// The sign is put in only after the digest, so it is not part of the string it signs.
			params.put("sign", signData);

			String paysdk = "get_paytype";

			String payres = TxPaySdk.postSignedRequest(paysdk, params);

			// An empty reply counts as a failure; the throw sends control to the catch, which
			// posts the -3 message.
			if (payres.length() == 0) {				
				entrance.handler.obtainMessage(-3, entrance.getString(R.string.txipay_tips_networkfail) + "004");
				throw new Exception(entrance.getString(R.string.txipay_tips_networkfail) + "005");
			}
			
			TxPaySdk.pendingList = new ArrayList<>();
			TxPaySdk.pendingList = (ArrayList) TxPaySdk.parseJsonArray(payres);

			TxPaySdk.logDebug("TxMain", TxPaySdk.pendingList.toString());
			
			Message msg = null;
			// Code 4 makes the handler open the sub-type screen and code 3 the card screen.
			if (TxPaySdk.payType == 12 || TxPaySdk.payType == 13) {
				msg = entrance.handler.obtainMessage(4, "\u83b7\u53d6\u5b50\u7c7b\u6210\u529f");
			} else {
				msg = entrance.handler.obtainMessage(3, "\u83b7\u53d6\u5361\u5217\u8868\u6210\u529f");
			}			
			entrance.handler.sendMessage(msg);
		} catch (Exception e) {
			Message msg = entrance.handler.obtainMessage(-3, "\u521d\u59cb\u5316\u6e38\u620f\u70b9\u5361\u5217\u8868\u5931\u8d25!");
			entrance.handler.sendMessage(msg);
			e.printStackTrace();
		}
	}
}
