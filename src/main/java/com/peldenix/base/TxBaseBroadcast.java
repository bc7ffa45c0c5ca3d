/*
 * On each broadcast, reads the active network from ConnectivityManager and shows a toast naming
 * its type, or a disconnected warning when there is no active network or it is unavailable; the
 * intent's action is not checked.
 */
package com.peldenix.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class TxBaseBroadcast extends BroadcastReceiver
{
  @Override
  public void onReceive(Context paramContext, Intent paramIntent)
  {
    NetworkInfo localNetworkInfo = ((ConnectivityManager)paramContext.getSystemService("connectivity")).getActiveNetworkInfo();
    if ((localNetworkInfo != null) && (localNetworkInfo.isAvailable()))
      TxPaySdk.showToast(paramContext, "已成功连接到:[" + localNetworkInfo.getTypeName() + "]");
    else
      TxPaySdk.showToast(paramContext, "网络连接已断开，请开启网络连接");
  }
}
