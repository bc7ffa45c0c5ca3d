/*
 * Positive button of the payment confirmation dialog. It closes the dialog, shows the loading
 * indicator on the payment screen and starts the pay password check on a new thread.
 */
package com.peldenix.member;

import android.content.DialogInterface;

import com.peldenix.base.TxPaySdk;

final class ConfirmPayListener implements DialogInterface.OnClickListener
{
  ConfirmPayListener(PayPasswordClickListener listener)
  {
    this.owner = listener;
  }
  
  @Override
  public final void onClick(DialogInterface dialogInterface, int which)
  {
    dialogInterface.dismiss();
    TxPaySdk.showLoading(this.owner.owner, null);//扣费校验密码
    new Thread(new PayPasswordCheckTask(this.owner.owner)).start();
  }
  final PayPasswordClickListener owner;
}
