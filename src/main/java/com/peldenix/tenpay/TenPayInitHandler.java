/*
 * Handles the reply to the TxTenPay start request. On what 1 with a 32-character
 * TxPaySdk.payToken, it passes the token to the Tenpay helper. A missing or wrongly sized token
 * shows a toast and closes the screen, and any other what shows message.obj in a dialog with the
 * "finish" action.
 */
package com.peldenix.tenpay;

import android.os.Handler;
import android.os.Message;

import com.peldenix.base.TxPaySdk;

import java.util.HashMap;
import java.util.Map;

final class TenPayInitHandler extends Handler {
  TenPayInitHandler(TxTenPay txtenpay) {
    pay = txtenpay;
  }

  public final void handleMessage(Message message) {
    TxPaySdk.dismissLoading();
    if (message.what == 1) {
      if (TxPaySdk.payToken == null || TxPaySdk.payToken.length() != 32){
        TxPaySdk.showToast(pay,"\u8d22\u4ed8\u901a\u7cfb\u7edf\u5f02\u5e38\uff0c\u8bf7\u7a0d\u5019\u91cd\u8bd5\uff01");
        pay.finish();
      } else {
        Map tenpayParams = new HashMap();
        tenpayParams.put("token_id", TxPaySdk.payToken);
        tenpayParams.put("bargainor_id", "1234567890");
        TxPaySdk.logDebug("tenpayTokenID", TxPaySdk.payToken);
        // The 100 must match the case 100 in TenPayResultHandler, the only what that handler acts
        // on.
        pay.tenpayHelper.pay(tenpayParams, pay.resultHandler, 100);
      }
    } else {
      TxPaySdk.showMessageDialog(pay, message.obj.toString(), "finish");
    }
  }

  final TxTenPay pay;
}
