/*
 * Bridges the middle button's View click to the builder's middleListener, passing the shared
 * BackBlockingDialog.instance and BUTTON_NEUTRAL as a dialog would.
 */
package com.peldenix.base;

import android.content.DialogInterface;
import android.view.View;

final class MiddleClickListener
  implements View.OnClickListener
{
   final  AlertDialogBuilder builder;

   MiddleClickListener (AlertDialogBuilder paramAlertDialogBuilder)
   {
       this.builder=paramAlertDialogBuilder;
   }

   @Override
   public final void onClick(View paramView)
  {
    this.builder.middleListener.onClick(BackBlockingDialog.instance, DialogInterface.BUTTON_NEUTRAL);
  }
}
