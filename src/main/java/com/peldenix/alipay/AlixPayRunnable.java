/*
 * Runs one payment call against the bound remote payment service on a worker thread and reports
 * the outcome to a Handler. It waits on the owner's serviceLock for the remote interface,
 * registers the owner's callback, calls Pay with the order data, unregisters, unbinds and posts a
 * Message with the caller's what and the result string. On any exception it clears paying, unbinds
 * and posts the exception text under the same what, so the handler gets one message either way.
 */
package com.peldenix.alipay;

import android.os.Handler;
import android.os.Message;

import com.peldenix.base.TxPaySdk;

final class AlixPayRunnable
  implements Runnable
{
  final AlixPayConnection owner;
  private final String payData;
  private final int messageWhat;
  private final Handler handler;

   AlixPayRunnable(AlixPayConnection paramAlixPayConnection, String paramString, int paramInt,Handler handler)
  {
     this.owner=paramAlixPayConnection;
     this.payData=paramString;
     this.messageWhat=paramInt;
     this.handler=handler;
  }

  @Override
  public final void run()
  {
    try
    {
      // wait until the service connection has delivered the remote interface
      synchronized (this.owner.serviceLock)
      {
        // The check and the wait share the lock with onServiceConnected, so a service stored
        // before this point is used without waiting.
        if (this.owner.service == null)
          this.owner.serviceLock.wait();
      }
      this.owner.service.registerCallback(this.owner.callback);
      String result = this.owner.service.Pay(this.payData);
      TxPaySdk.logDebug(AlixPayConnection.logTag, "After Pay: " + result);
      this.owner.paying = false;
      this.owner.service.unregisterCallback(this.owner.callback);
      this.owner.context.getApplicationContext().unbindService(this.owner.serviceConnection);
      Message localMessage = new Message();
      localMessage.what = this.messageWhat;
      localMessage.obj = result;
      this.handler.sendMessage(localMessage);
    }catch (Exception localException){
      localException.printStackTrace();
      this.owner.paying = false;
      this.owner.context.getApplicationContext().unbindService(this.owner.serviceConnection);
      Message localMessage = new Message();
      localMessage.what = this.messageWhat;
      localMessage.obj = localException.toString();
      this.handler.sendMessage(localMessage);
    }
  }
}
