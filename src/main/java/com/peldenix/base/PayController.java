/*
 * Starts order requests and routes their results. It owns three handlers, and startRequest picks
 * the action and the handler OrderSubmitRunnable reports to, shows a loading message and starts
 * the worker thread. The activity, callback handler, action and current handler are static, shared
 * by all instances.
 */
package com.peldenix.base;

import android.app.Activity;
import android.os.Handler;

public final class PayController
{
  public static Activity currentActivity = null;
  public static Handler callbackHandler = null;
  static Handler currentHandler = null;
  public static String orderAction = null;
  static int retryDelaySeconds = 5;
  private String statusMessage = null;
  Handler pollHandler;
  private Handler addHandler;
  Handler retryHandler;

  public PayController(Activity paramActivity, Handler paramHandler)
  {
    this.pollHandler = new PayResultHandler(this);
    this.addHandler = new ChargeResultHandler(this);
    this.retryHandler = new OrderStatusHandler(this);
    // With pay type 0 the statics are not set; a stored result code 1 only shows the completed
    // dialog and hands the state on.
    if (TxPaySdk.payType == 0)
    {
      if (TxPaySdk.payResultCode == 1)
      {
        TxPaySdk.showMessageDialog(paramActivity, "已完成支付", "notifymch");
        TxPaySdk.handlePayState(paramActivity);
      }
    }
    else
    {
      currentActivity = paramActivity;
      callbackHandler = paramHandler;
    }
  }

  public final void startRequest(int paramInt)
  {
    if (TxPaySdk.getNetworkType(currentActivity) == -1)
    {
      TxPaySdk.showToast(currentActivity, "网络连接已断开，请开启网络连接");
    }
    else
    {
      // Any code other than 1 becomes a status poll; codes other than 1 and 2 keep the previous
      // currentHandler and loading text.
      orderAction = "getOrderStatus";
      if (paramInt == 1)
      {
        orderAction = "add";
        currentHandler = this.addHandler;
      }
      if (paramInt == 2)
      {
        this.statusMessage = "获取支付结果…";
        currentHandler = this.pollHandler;
      }
      TxPaySdk.showLoading(currentActivity, this.statusMessage);

      new Thread(new OrderSubmitRunnable(this)).start();
    }
  }
}
