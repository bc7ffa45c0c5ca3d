/*
 * Callback the remote payment service calls during a payment; it keeps the loading screen shown,
 * ignores the payment-end notice and launches whatever activity the service names.
 */
package com.peldenix.alipay;

import android.content.Intent;
import android.os.Bundle;

import com.alipay.android.app.IRemoteServiceCallback;

final class RemoteServiceCallback extends IRemoteServiceCallback.Stub
{
  final AlixPayConnection owner;

  RemoteServiceCallback(AlixPayConnection paramAlixPayConnection)
  {
    this.owner = paramAlixPayConnection;
  }

  @Override
  public final boolean isHideLoadingScreen()
  {
    return false;
  }

  @Override
  public final void payEnd(boolean paramBoolean, String paramString)
  {
  }

  /**
   * A null bundle is replaced so the caller's pid can still be attached, and a failure while
   * filling the extras is only printed, so the named activity is launched anyway.
   */
  @Override
  public final void startActivity(String paramString1, String paramString2, int paramInt, Bundle paramBundle)
  {
    Intent localIntent = new Intent("android.intent.action.MAIN", null);
    if (paramBundle == null)
      paramBundle = new Bundle();
    try
    {
      paramBundle.putInt("CallingPid", paramInt);
      localIntent.putExtras(paramBundle);
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    localIntent.setClassName(paramString1, paramString2);
    this.owner.context.startActivity(localIntent);
  }
}
