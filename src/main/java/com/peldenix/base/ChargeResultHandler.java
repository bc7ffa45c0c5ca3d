/*
 * Main-thread handler for the order-creation request: it closes the loading indicator and forwards
 * success (what 1) to callbackHandler with the response text. Any failure is shown as a dialog, a
 * confirm dialog with a continue option in pay-flag mode, otherwise a message dialog that
 * finishes.
 */
package com.peldenix.base;

import android.os.Handler;
import android.os.Message;

final class ChargeResultHandler extends Handler
{

    final  PayController owner;

    ChargeResultHandler (PayController paramPayController)
    {
        this.owner=paramPayController;
    }

   @Override
   public final void handleMessage(Message paramMessage)
  {
    TxPaySdk.dismissLoading();
    if (paramMessage.what != 1)
    {
      if (TxPaySdk.payFlag)
        TxPaySdk.showConfirmDialog(PayController.currentActivity, "充值结果：" + paramMessage.obj.toString(), "确　　定", "继续充值", "exit");
      else
        TxPaySdk.showMessageDialog(PayController.currentActivity, paramMessage.obj.toString(), "finish");
    }
    else
    {
      Message localMessage = new Message();
      localMessage = PayController.callbackHandler.obtainMessage(1, paramMessage.obj.toString());
      PayController.callbackHandler.sendMessage(localMessage);
    }
  }
}
