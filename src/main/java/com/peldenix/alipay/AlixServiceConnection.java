/*
 * Hands the bound payment service to the owning connection: on connect it wraps the binder as
 * IAlixPay, stores it and wakes the thread waiting on serviceLock, and on disconnect it clears the
 * stored interface.
 */
package com.peldenix.alipay;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.alipay.android.app.IAlixPay;

final class AlixServiceConnection
  implements ServiceConnection
{
  final AlixPayConnection owner;

  AlixServiceConnection(AlixPayConnection paramAlixPayConnection)
  {
    this.owner = paramAlixPayConnection;
  }

  @Override
  public final void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder)
  {
    synchronized (this.owner.serviceLock)
    {
      this.owner.service = IAlixPay.Stub.asInterface(paramIBinder);
      this.owner.serviceLock.notify();
      return;
    }
  }

  @Override
  public final void onServiceDisconnected(ComponentName paramComponentName)
  {
    this.owner.service = null;
  }
}
