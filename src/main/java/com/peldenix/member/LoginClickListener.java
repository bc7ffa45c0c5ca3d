/*
 * Forwards a click on its view to the member screen's userLogin method.
 */
package com.peldenix.member;

import android.view.View;

final class LoginClickListener implements View.OnClickListener {
  LoginClickListener(TxMember txmember) {
    member = txmember;
  }

  public final void onClick(View view) {
    member.userLogin();
  }

  final TxMember member;
}
