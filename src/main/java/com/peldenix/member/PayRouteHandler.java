/*
 * Routes the payment screen by message code. What 3 replaces it with the charge screen, what 1
 * opens the member tabs for login with request code 0, and any other code shows the message text
 * in a dialog.
 */
package com.peldenix.member;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.peldenix.base.TxPaySdk;

final class PayRouteHandler extends Handler
{

  PayRouteHandler(TxCoinPay pay)
  {
    this.owner = pay;
  }
  
  @Override
  public final void handleMessage(Message message)
  {
    if (message.what == 3)
    {
      //跳转充值界面
      Intent intent = new Intent(this.owner, TxCoinCharge.class);
      this.owner.startActivity(intent);
      this.owner.finish();
    }else if (message.what == 1){
    	//跳转登录界面
        Intent intent = new Intent(this.owner, TxMemberTab.class).putExtra("type", "login");
        this.owner.startActivityForResult(intent, 0);
	} else {
		TxPaySdk.showMessageDialog(this.owner, message.obj.toString(),null);
	}
  }
  
 
  
  final TxCoinPay owner;
}
