/*
 * Forwards the positive button's View click to the builder's positiveListener with the shared
 * BackBlockingDialog.instance and BUTTON_POSITIVE, as an ordinary dialog button event.
 */
package com.peldenix.base;

import android.content.DialogInterface;
import android.view.View;

final class PositiveClickListener
  implements View.OnClickListener
{
   final  AlertDialogBuilder builder;

   PositiveClickListener (AlertDialogBuilder paramAlertDialogBuilder)
   {
       this.builder=paramAlertDialogBuilder;
   }

   @Override
   public final void onClick(View paramView)
  {
    this.builder.positiveListener.onClick(BackBlockingDialog.instance, DialogInterface.BUTTON_POSITIVE);
  }
}
