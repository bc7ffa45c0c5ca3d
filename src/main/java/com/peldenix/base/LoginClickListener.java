/*
 * Posts message 1 with a go-to-login text to TxPaySdk.payHandler; unlike the back button beside
 * it, it leaves the dialog open.
 */
package com.peldenix.base;

import android.content.DialogInterface;
import android.os.Message;

final class LoginClickListener implements DialogInterface.OnClickListener {
	final PayCancelListener owner;
	
	LoginClickListener(PayCancelListener owner){
		this.owner=owner;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		Message msg = new Message();
		msg = TxPaySdk.payHandler.obtainMessage(1, "跳转到登录");
		TxPaySdk.payHandler.sendMessage(msg);
	}
}
