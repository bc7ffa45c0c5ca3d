/*
 * Dialog button action that always dismisses the dialog and, only for the "reget" action, sends
 * what 1 with a retrieving text to the given handler; any other action only closes the dialog.
 */
package com.peldenix.base;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

final class RetryClickListener
  implements DialogInterface.OnClickListener
{

 private final  String action;
 private final   Handler handler;

 RetryClickListener (String action,Handler handler)
   {
       this.action=action;
       this.handler=handler;
   }

  @Override
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    paramDialogInterface.dismiss();
    if (this.action.equals("reget"))
    {
      Message localMessage = this.handler.obtainMessage(1, "重新获取支付结果...");
      this.handler.sendMessage(localMessage);
    }
  }
}
