/*
 * Main-thread receiver for member screen messages. It hides the loading indicator, refreshes the
 * shown user info when what is 1, and then toasts the message text.
 */
package com.peldenix.member;

import android.os.Handler;
import android.os.Message;

import com.peldenix.base.TxPaySdk;

final class MemberHandler extends Handler
{
  MemberHandler(TxMember member)
  {
    this.owner = member;
  }
  
  @Override
  public final void handleMessage(Message message)
  {
	  TxPaySdk.dismissLoading();
    if (message.what == 1){
        //刷新用户信息
        this.owner.onRestart();
    }
    TxPaySdk.showToast(this.owner, message.obj.toString());
  }
  
  final TxMember owner;
}
