/*
 * On touch down, colours the policy text blue, sets TxPaySdk.browserMode to 1 and opens TxBrowser
 * on the server's "/policy/reg" page.
 */
package com.peldenix.member;

import android.content.Intent;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.peldenix.base.TxPaySdk;
import com.peldenix.wap.TxBrowser;

final class PolicyTouchListener implements View.OnTouchListener {
  PolicyTouchListener(TxMember txmember) {
    member = txmember;
  }

  public final boolean onTouch(View view, MotionEvent event) {
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      member.policyView.setTextColor(Color.BLUE);
      TxPaySdk.browserMode = 1;
      Intent intent = new Intent(member, TxBrowser.class);
      intent.putExtra("url", (new StringBuilder(String.valueOf(TxPaySdk.serverBaseUrl))).append(
        "/policy/reg").toString());
      member.startActivity(intent);
    }
    // Returning false leaves the event unconsumed, so the view's own handling still runs; only
    // ACTION_DOWN opens the browser, so one tap opens it once.
    return false;
  }

  final TxMember member;
}
