/*
 * Main-thread receiver for the payment screen that holds the screen only through a weak reference
 * and drops messages once it has been collected. Code 1 finishes the screen, code 3 closes
 * payDialog and starts PayController request 1, and codes 4 and -4 refresh the balance through
 * onResume.
 */
package com.peldenix.member;

import android.os.Handler;
import android.os.Message;

import com.peldenix.base.PayController;
import com.peldenix.base.TxPaySdk;

import java.lang.ref.WeakReference;

final class WeakPayHandler extends Handler
{
  WeakPayHandler(TxCoinPay pay)
  {
    this.pay = new WeakReference<TxCoinPay>(pay);
  }

  @Override
  public final void handleMessage(Message message)
  {
      TxCoinPay coinPay=this.pay.get();
      if (coinPay != null) {
	  TxPaySdk.dismissLoading();
	if (message.what == 1)
	{
      coinPay.finish();
	}
	else if (message.what == 3) //校验天下钱包支付密码后
	{
      coinPay.payDialog.dismiss();
      new PayController(coinPay, coinPay.uiHandler).startRequest(1);//只有密码校验成功才会触发支付操作
	}
	else if (message.what == 4 || message.what == -4)//余额获取失败也需要重新刷新余额显示
	{
		
        if (message.what == -4) TxPaySdk.showToast(coinPay, message.obj.toString());
        coinPay.onResume();//刷新余额显示
	}
	// Every code except 3 and 4 ends in a dialog; -4, for example, shows the same text first as a
	// toast and then as a dialog.
	if (message.what != 3 && message.what != 4){
    TxPaySdk.showMessageDialog(coinPay, message.obj.toString(), null);
	}
      }
  }
  
  /**
   * 弱引用对象Pay
   */
  private final WeakReference<TxCoinPay> pay;
}
