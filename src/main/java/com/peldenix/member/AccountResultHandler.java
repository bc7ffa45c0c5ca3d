/*
 * Receives outcome messages from AccountRequestRunnable and acts on the TxMember screen, which it
 * holds through a weak reference. On success it either returns a result to the caller and
 * finishes, or, after a password change, shows a notice dialog. On failure it clears the password
 * field and, outside password change, wipes the stored user and logs out. Every path except the
 * password-change return ends by showing message.obj in a dialog.
 */
package com.peldenix.member;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.peldenix.base.TxPaySdk;
import com.peldenix.txipay.TxEntrance;

import java.lang.ref.WeakReference;

final class AccountResultHandler extends Handler {

  AccountResultHandler(TxMember txmember) {
    memberRef = new WeakReference<TxMember>(txmember);
  }

  public final void handleMessage(Message message) {
    // If the activity has been collected, the message is dropped entirely, including the loading
    // dismissal.
    TxMember txmember = memberRef.get();
    if (txmember != null) {
      TxPaySdk.dismissLoading();
      if (message.what == 1) {
        if (txmember.mode.equals("loginForPay")) {
          txmember.setResult(1, new Intent(txmember, TxCoinPay.class));
        } else if (txmember.mode.equals("loginForIndex")) {
          txmember.setResult(1, new Intent(txmember, TxEntrance.class));
        } else {
          if (txmember.mode.equals("updatePwd")) {
            String notice = "";
            // pwdMode 1 logs the user out so the new login password must be entered; pwdMode 2
            // only sets a notice; any other value leaves the notice empty.
            if (txmember.pwdMode == 1){
              notice = "\u767b\u5f55\u5bc6\u7801\u4fee\u6539\u6210\u529f\uff01\u8bf7\u4f7f\u7528\u65b0\u5bc6\u7801\u767b\u5f55";
              TxPaySdk.logout(txmember, false);
            }  else if (txmember.pwdMode == 2) {
              notice = "\u652f\u4ed8\u5bc6\u7801\u4fee\u6539\u6210\u529f\uff01\u8bf7\u7262\u8bb0\u60a8\u7684\u652f\u4ed8\u5bc6\u7801\uff01";
           }

            txmember.onPasswordUpdated();
            TxPaySdk.showMessageDialog(txmember, notice, "goMain");
            return;
          } else {
            txmember.setResult(1, new Intent(txmember, TxMember.class).putExtra("type", "showInfo"));
          }
        }
        txmember.finish();
      } else if (message.what == 3) {
        // what 3 reruns onResume, then still shows message.obj below.
        txmember.onResume();
      } else {
        // Only -2, the case the server rejected, clears the password input; -1 keeps what was
        // typed.
        if (message.what == -2) {
          if (!txmember.mode.equals("updatePwd")) {
            txmember.pwdInput.setText("");
          } else {
            txmember.nowPwdInput.setText("");
          }
        }
        // Any other non-success outside updatePwd clears the saved user string for the current
        // payMode and logs out, so no stored session remains after a failed login.
        if (!txmember.mode.equals("updatePwd")) {
          txmember.prefs = txmember.getSharedPreferences("SHARED_USER", Context.MODE_PRIVATE);
          SharedPreferences.Editor editor = txmember.prefs.edit();
          //根据TxPaySdk.payMode 区分不同环境清除用户信息
          if (TxPaySdk.payMode == 1) {
            editor.putString("userInfo", "");
          } else {
            editor.putString("userInfoTest", "");
          }
          editor.commit();
          TxPaySdk.logout(txmember, false);
        }
      }
      TxPaySdk.showMessageDialog(txmember, message.obj.toString(), null);
    }
  }

  private final WeakReference<TxMember> memberRef;
}
