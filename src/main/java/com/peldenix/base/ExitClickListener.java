/*
 * Dialog button action that closes the dialog, lets TxPaySdk.handlePayState act on the given
 * activity, then ends the whole process with System.exit.
 */
package com.peldenix.base;

import android.app.Activity;
import android.content.DialogInterface;

final class ExitClickListener
  implements DialogInterface.OnClickListener
{

    private final Activity activity;

    ExitClickListener (Activity paramActivity)
    {
        this.activity=paramActivity;
    }

   @Override
   public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    paramDialogInterface.dismiss();
    TxPaySdk.handlePayState(this.activity);
    System.exit(0);
  }
}
