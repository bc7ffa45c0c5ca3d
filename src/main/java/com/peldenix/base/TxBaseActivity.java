/*
 * Base activity for the SDK's payment screens that handles back presses and checks state on each
 * resume. Back and the txipay_return button both go through confirmExit, which closes the screen
 * directly in choose-pay-type mode or on TxMember and TxBrowser, and otherwise asks before
 * exiting. onResume checks the front task's package against mchContext, records the simple class
 * name confirmExit uses, finishes TxEntrance.instance when another screen resumes outside
 * choose-pay-type mode, and warns about the network.
 */
package com.peldenix.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.view.KeyEvent;
import android.view.View;

import com.peldenix.txipay.TxEntrance;

import java.util.Iterator;
import java.util.List;

public class TxBaseActivity extends Activity
{
  private String logTag = "baseMobile";
  private String className = "";

  private void confirmExit()
  {
    if ((TxPaySdk.choosePayType) || (this.className.equals("TxMember")) || (this.className.equals("TxBrowser")))
      finish();
    else
      TxPaySdk.showConfirmDialog(this, "确定退出本次支付？", "确定", "取消", "exit");
  }

  @Override
  public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent)
  {
    boolean i;
    // A repeat count of 0 reacts only to the first event of a held key, so one press opens at most
    // one dialog.
    if ((paramInt == KeyEvent.KEYCODE_BACK) && (paramKeyEvent.getRepeatCount() == 0))
    {
      confirmExit();
      i=true;
    }
    else
    {
      i = super.onKeyDown(paramInt, paramKeyEvent);
    }
    return i;
  }

  @Override
  public void onResume()
  {
    ActivityManager localActivityManager = (ActivityManager)getSystemService("activity");
    int i = 0;
    String str = "";
    // package of the first running task's base activity
    Iterator localIterator = localActivityManager.getRunningTasks(1000).iterator();
    while (localIterator.hasNext())
    {
      ActivityManager.RunningTaskInfo localRunningTaskInfo = (ActivityManager.RunningTaskInfo)localIterator.next();
      // Only the first task is kept, the most recent one in getRunningTasks order; later
      // iterations leave str unchanged.
      str = i == 0 ? localRunningTaskInfo.baseActivity.getPackageName() : str;
      i++;
    }
    if (!str.equals(TxPaySdk.mchContext))
    {
      List localList = localActivityManager.getRunningTasks(1);
      if (((ActivityManager.RunningTaskInfo)localList.get(0)).topActivity.getPackageName().equals("com.peldenix.txipay"))
        TxPaySdk.showMessageDialog(this, "此笔订单已过期，请重新下单支付！", "exit");
    }
    String[] arrayOfString1 = getClass().toString().split("\\.");
    // Keeps the text after the last dot, so "class com.peldenix.txipay.TxEntrance" gives
    // "TxEntrance"; className is empty until the first resume.
    this.className = arrayOfString1[(-1 + arrayOfString1.length)];
    String[] arrayOfString2 = { this.className, String.valueOf(TxPaySdk.choosePayType) };
    TxPaySdk.logDebug(this.logTag, arrayOfString2[0] + "||" + arrayOfString2[1]);

    if((!this.className.equals("TxEntrance"))&&(!TxPaySdk.choosePayType))
    {
        TxEntrance.instance.finish();
    }

    if(this.className.equals("TxEntrance"))
    {
        TxPaySdk.showToast(this, "交易过程中，请保持网络连接通畅！");
    }

    if (TxPaySdk.getNetworkType(this) == -1)
      TxPaySdk.showToast(this, "网络连接已断开，请开启网络连接");
    super.onResume();
  }

  public void txipay_return(View paramView)
  {
    confirmExit();
  }
}
