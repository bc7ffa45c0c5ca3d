/*
 * Waits two seconds, then fetches the current user's balance and status, signing the id and device
 * serial the same way as the account requests, and stores both numbers in TxPaySdk. It reports
 * what 1 to member.handler on success. Any failure, including an empty reply, zeroes the balance
 * and reports what -4 with a retry prompt.
 */
package com.peldenix.member;

import android.os.Message;

import com.peldenix.base.TxPaySdk;
import com.peldenix.txipay.R;

import java.util.LinkedHashMap;

import org.json.JSONObject;

final class BalanceFetchRunnable implements Runnable {

  BalanceFetchRunnable(TxMember txmember) {
    member = txmember;
  }

  public final void run() {
    try {

      // Blocks whichever thread runs this runnable for two seconds before the request.
      Thread.sleep(2000L);
      LinkedHashMap<String, String> balanceParams = new LinkedHashMap<String, String>();
      balanceParams.put("id", TxPaySdk.userId);
      balanceParams.put("serial", TxPaySdk.deviceId);

      String sign = TxPaySdk.buildQueryString(balanceParams);
      sign = (new StringBuilder(String.valueOf(sign))).append("||tx_key=").append(
        TxPaySdk.txKey).toString();
      sign = TxPaySdk.md5(sign);

      balanceParams.put("sign", sign);
      String result = TxPaySdk.postSignedRequest("get_balance", balanceParams);

      // An empty reply throws, so the catch below sets the balance to 0 and sends the -4 message.
      if (result.length()==0) {
        TxPaySdk.userBalance = 0;
        member.handler.obtainMessage(-1, (new StringBuilder(String.valueOf(member
          .getString(R.string.txipay_tips_networkfail)))).append("001").toString());
        throw new Exception((new StringBuilder(String.valueOf(member
          .getString(R.string.txipay_tips_networkfail)))).append("001").toString());
      }
      JSONObject balanceJson = new JSONObject(result);

      // Both fields must be integer strings in the reply; a missing key or a non-numeric value
      // also goes to the catch.
      TxPaySdk.userBalance = Integer.parseInt(balanceJson.get("balance")
              .toString());
      TxPaySdk.userStatus = Integer.parseInt(balanceJson.get("status")
              .toString());

      Message msg = member.handler.obtainMessage(1, "\u83b7\u53d6\u7528\u6237\u4f59\u989d\u6210\u529f");
      member.handler.sendMessage(msg);
    } catch (Exception e) {
      TxPaySdk.userBalance = 0;
      Message msg = member.handler.obtainMessage(-4, "\u83b7\u53d6\u4f59\u989d\u5931\u8d25\uff0c\u8bf7\u70b9\u51fb\u5237\u65b0\u4f59\u989d\u91cd\u65b0\u83b7\u53d6!");
      member.handler.sendMessage(msg);
      e.printStackTrace();
    }
  }

  private final TxMember member;
}
