/*
 * Handles status-poll results and failed requests on the main thread. In pay-flag mode anything
 * but -2 shows as a charge result with a continue option. Otherwise the text and code are saved in
 * TxPaySdk; 1 notifies the merchant and -1 finishes. Any other code, and -2 in either mode, opens
 * a retry dialog whose reget choice uses retryHandler, with an extra choose-other-method button
 * when choosePayType is set.
 */
package com.peldenix.base;

import android.os.Handler;
import android.os.Message;

final class PayResultHandler extends Handler
{

    final  PayController owner;

    PayResultHandler(PayController paramPayController){
        this.owner=paramPayController;
     }

   @Override
   public final void handleMessage(Message paramMessage)
  {
    TxPaySdk.dismissLoading();
    if (TxPaySdk.payFlag)
    {
      if (paramMessage.what != -2)
      {
        TxPaySdk.showConfirmDialog(PayController.currentActivity, "充值结果：" + paramMessage.obj.toString(), "确　　定", "继续充值", "exit");
      }
      else
      {
        if (TxPaySdk.choosePayType)
          TxPaySdk.showThreeButtonDialog(PayController.currentActivity, "获取支付结果失败，重试？", "退出支付", "选择其他支付方式", "重新获取", "reget", this.owner.retryHandler);
        else
          TxPaySdk.showChoiceDialog(PayController.currentActivity, "获取支付结果失败，重试？", "退出支付", "重新获取", "reget", this.owner.retryHandler);
      }
    }
    else
    {
      // Stored before any dialog so later code, such as the PayController constructor, can read
      // the last result.
      TxPaySdk.payMessage = paramMessage.obj.toString();
      TxPaySdk.payResultCode = paramMessage.what;
      if (paramMessage.what == 1){
        TxPaySdk.showMessageDialog(PayController.currentActivity, paramMessage.obj.toString(), "notifymch");
        }
      else if (paramMessage.what == -1)
      {
        TxPaySdk.showMessageDialog(PayController.currentActivity, paramMessage.obj.toString(), "finish");
      }
      else
      {
        if (TxPaySdk.choosePayType)
          TxPaySdk.showThreeButtonDialog(PayController.currentActivity, "获取支付结果失败，重试？", "退出支付", "选择其他支付方式", "重新获取", "reget", this.owner.retryHandler);
        else
          TxPaySdk.showChoiceDialog(PayController.currentActivity, "获取支付结果失败，重试？", "退出支付", "重新获取", "reget", this.owner.retryHandler);
      }
    }
  }
}
