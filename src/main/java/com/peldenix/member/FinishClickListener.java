/*
 * Click handler that closes the charge screen by finishing its activity.
 */
package com.peldenix.member;

import android.view.View;

final class FinishClickListener implements View.OnClickListener
{
  final TxCoinCharge owner;
  
  FinishClickListener(TxCoinCharge charge)
  {
    this.owner = charge;
  }
  
  @Override
  public final void onClick(View view)
  {
    this.owner.finish();
  }
}
