/*
 * Hides the loading indicator. On what 1 it starts PayController request 2 with the payment
 * screen's uiHandler; any other code shows the message text in a dialog.
 */
package com.peldenix.member;

import android.os.Handler;
import android.os.Message;

import com.peldenix.base.PayController;
import com.peldenix.base.TxPaySdk;

final class PayResultHandler extends Handler
{

  PayResultHandler(TxCoinPay pay)
  {
    this.owner = pay;
  }
  
  @Override
  public final void handleMessage(Message message)
  {
	  TxPaySdk.dismissLoading();
    if (message.what == 1)
    {
      new PayController(this.owner, this.owner.uiHandler).startRequest(2);
    }
    else
    {
    	TxPaySdk.showMessageDialog(this.owner, message.obj.toString(),null);
    }
  }
  
  final TxCoinPay owner;
}
