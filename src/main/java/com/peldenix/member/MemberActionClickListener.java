/*
 * Forwards a click on its view to the member screen's userRegister method, holding no state of its
 * own.
 */
package com.peldenix.member;

import android.view.View;

final class MemberActionClickListener implements View.OnClickListener {
  MemberActionClickListener(TxMember txmember) {
    member = txmember;
  }

  public final void onClick(View view) {
    member.userRegister();
  }

  final TxMember member;
}
