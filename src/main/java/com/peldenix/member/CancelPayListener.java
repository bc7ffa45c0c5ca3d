/*
 * Negative button of the payment confirmation dialog: it only closes the dialog, so no password
 * check or charge starts.
 */
package com.peldenix.member;

import android.content.DialogInterface;

final class CancelPayListener implements DialogInterface.OnClickListener
{
  CancelPayListener(PayPasswordClickListener listener)
  {
    this.owner = listener;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
  }

  final PayPasswordClickListener owner;
}
