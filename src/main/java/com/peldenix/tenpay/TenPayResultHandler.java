/*
 * Turns the Tenpay payment reply, a JSON string delivered under what 100, into
 * TxPaySdk.payResultCode and payMessage and shows a dialog. Status codes are looked up in a fixed
 * table of messages. Code "0" sets result 1 with the dialog action "notifymch". Known error codes
 * and unknown or unparsable replies set -1 with the action "finish". Other message codes are
 * ignored.
 */
package com.peldenix.tenpay;

import android.os.Handler;
import android.os.Message;

import com.peldenix.base.TxPaySdk;

import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

final class TenPayResultHandler extends Handler {
  TenPayResultHandler(TxTenPay txtenpay) {
    pay = txtenpay;
  }

  public final void handleMessage(Message message) {
    switch (message.what) {
      case 100: {
        //财付通返回的结果
        String tenpayResultJson = (String) message.obj;
        JSONObject payInfo = null;
        String statusCode = null;
        String info = "";
        String result = "";
        // A parse failure or a missing key leaves the later fields at their defaults: statusCode
        // null, and info and result empty. Because the getString calls run in order, a missing
        // "info" still keeps the statusCode already read.
        try {
          payInfo = new JSONObject(tenpayResultJson);

          statusCode = payInfo.getString("statusCode");
          info = payInfo.getString("info");
          result = payInfo.getString("result");

        } catch (JSONException e) {
          e.printStackTrace();
        }

        TxPaySdk.logDebug("\u8d22\u4ed8\u901a\u652f\u4ed8\u7ed3\u679c",
          (new StringBuilder(String.valueOf(payInfo))).append("|||").append(statusCode)
            .append("|||").append(info).append("|||").append(result).toString());
        // The table is rebuilt on each reply and is keyed by the status code string.
        LinkedHashMap tenpayErrCodes = new LinkedHashMap();
        tenpayErrCodes.put("0", "\u64cd\u4f5c\u6210\u529f");
        tenpayErrCodes.put("66200000", "\u8d22\u4ed8\u901a\uff1a\u7f51\u7edc\u5f02\u5e38\u3002");
        tenpayErrCodes.put("66200001", "\u8d22\u4ed8\u901a\uff1a\u670d\u52a1\u7aef\u7cfb\u7edf\u7e41\u5fd9\u3002");
        tenpayErrCodes.put("66200002", "\u8d22\u4ed8\u901a\uff1a\u5171\u4eab\u767b\u5f55\u5546\u6237\u8eab\u4efd\u9a8c\u8bc1\u5931\u8d25\u3002");
        tenpayErrCodes.put("66200003", "\u8d22\u4ed8\u901a\uff1a\u7528\u6237\u653e\u5f03\u672c\u6b21\u652f\u4ed8\u64cd\u4f5c\u3002");
        tenpayErrCodes.put("66200004", "\u8d22\u4ed8\u901a\uff1a\u5185\u5b58\u8bbf\u95ee\u51fa\u9519\u3002");
        tenpayErrCodes.put("66210013", "\u8d22\u4ed8\u901a\uff1a\u67e5\u8be2\u8ba2\u5355\u4fe1\u606f\u51fa\u9519\u3002");
        tenpayErrCodes.put("66210020", "\u8d22\u4ed8\u901a\uff1a\u6682\u4e0d\u652f\u6301\u6b64\u652f\u4ed8\u7c7b\u578b\u3002");
        tenpayErrCodes.put("66210035", "\u8d22\u4ed8\u901a\uff1a\u6b64\u8ba2\u5355\u5df2\u652f\u4ed8\u6210\u529f\uff0c\u8bf7\u52ff\u91cd\u590d\u652f\u4ed8\u3002");
        tenpayErrCodes.put("28020203", "\u8d22\u4ed8\u901a\uff1a\u67e5\u8be2\u8ba2\u5355\u4fe1\u606f\u51fa\u9519\u3002");

        try {
          // A code not in the table, or a null statusCode, makes get return null, so toString
          // throws. The catch then reports -1 with info and result joined after a fixed prefix;
          // for example, info "x" and result "y" give the prefix followed by "xy".
          TxPaySdk.payMessage = ((String) tenpayErrCodes.get(statusCode)).toString();
          // Only "0" maps to the success text in the table, so both tests select the same case.
          if (statusCode.equalsIgnoreCase("0") || TxPaySdk.payMessage.equalsIgnoreCase("\u64cd\u4f5c\u6210\u529f")) {
            TxPaySdk.payResultCode = 1;
            TxPaySdk.showMessageDialog(pay, TxPaySdk.payMessage, "notifymch");
            return;
          } else {
            TxPaySdk.payResultCode = -1;
          }
        } catch (Exception e) {
          TxPaySdk.payResultCode = -1;
          TxPaySdk.payMessage = "\u8d22\u4ed8\u901a\uff1a" + info + result;
        }

        // Reached after a failure with payResultCode -1, so the dialog uses the "finish" action.
        if (TxPaySdk.payResultCode != 1) {
          TxPaySdk.showMessageDialog(pay, TxPaySdk.payMessage, "finish");
          return;
        } else {
          TxPaySdk.showMessageDialog(pay, TxPaySdk.payMessage, "notifymch");
          return;
        }
      }
    }
  }

  final TxTenPay pay;
}
