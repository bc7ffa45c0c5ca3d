/*
 * Ignores the message content and restarts a status poll on its PayController, so any message sent
 * here triggers a new request.
 */
package com.peldenix.base;

import android.os.Handler;
import android.os.Message;

final class OrderStatusHandler extends Handler
{

  final PayController owner;

   OrderStatusHandler (PayController paramPayController)
   {
       this.owner=paramPayController;
   }

  @Override
  public final void handleMessage(Message paramMessage)
  {
    this.owner.startRequest(2);
  }
}
