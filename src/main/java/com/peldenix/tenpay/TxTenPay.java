/*
 * Activity that starts a Tenpay payment. On create it requests landscape when the SDK asks for it
 * and checks that the Tenpay service is installed; if so, it starts a PayController request whose
 * reply goes to initHandler. TenPayInitHandler then calls tenpayHelper.pay, and the payment reply
 * arrives at resultHandler, so both handlers and the helper must exist before the request starts.
 */
package com.peldenix.tenpay;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;

import com.tenpay.android.service.TenpayServiceHelper;
import com.peldenix.base.PayController;
import com.peldenix.base.TxBaseActivity;
import com.peldenix.base.TxPaySdk;

public class TxTenPay extends TxBaseActivity {
  TenpayServiceHelper tenpayHelper = null;
  private Handler initHandler = new TenPayInitHandler(this);
  protected Handler resultHandler = new TenPayResultHandler(this);

  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if (TxPaySdk.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    tenpayHelper = new TenpayServiceHelper(this);
    tenpayHelper.setLogEnabled(true);

    // When the service check fails, an install dialog for the service is shown and no request is
    // made.
    if (tenpayHelper.isTenpayServiceInstalled(9)) {
      // With landscape requested, the request waits until the configuration is actually landscape.
      // With any setting other than portrait or landscape, a portrait screen never starts it.
      if (TxPaySdk.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT || getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
        PayController payController = new PayController(this, initHandler);
        payController.startRequest(1);
      }
    } else {
      TxPaySdk.showInstallDialog(this, "\u8d22\u4ed8\u901a", "tenpay.apk");
    }
  }

  public void onResume() {
    super.onResume();
  }
}
