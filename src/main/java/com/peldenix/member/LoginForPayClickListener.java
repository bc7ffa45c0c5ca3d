/*
 * Click handler on the payment screen that opens the member tabs with type "loginForPay" and
 * expects a result under request code 0.
 */
package com.peldenix.member;

import android.content.Intent;
import android.view.View;

final class LoginForPayClickListener implements View.OnClickListener
{
  final TxCoinPay owner;
  
  LoginForPayClickListener(TxCoinPay pay)
  {
    this.owner = pay;
  }
  
  @Override
  public final void onClick(View view)
  {
    Intent intent = new Intent(this.owner, TxMemberTab.class).putExtra("type", "loginForPay");
    this.owner.startActivityForResult(intent, 0);
  }
}
