/*
 * Click handler that closes the payment screen's payDialog and leaves the screen itself open.
 */
package com.peldenix.member;

import android.view.View;

final class DismissDialogListener implements View.OnClickListener
{
  DismissDialogListener(TxCoinPay pay)
  {
    this.owner = pay;
  }
  
  @Override
  public final void onClick(View view)
  {
    this.owner.payDialog.dismiss();
  }
  
  final TxCoinPay owner;
}
