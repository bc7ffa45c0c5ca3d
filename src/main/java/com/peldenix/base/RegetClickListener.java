/*
 * Negative button of the other-payment prompt: closes the dialog and, only when action is reget,
 * posts message 1 with a retry text to the handler.
 */
package com.peldenix.base;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

final class RegetClickListener implements DialogInterface.OnClickListener {
	final OtherPayTypeClickListener owner;
	private final String action;
	private final Handler handler;
	
	RegetClickListener(OtherPayTypeClickListener owner, String action, Handler handler){
		this.owner=owner;
		this.action=action;
		this.handler=handler;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		if (action.equals("reget")) {
			Message msg = handler.obtainMessage(1, "重新获取支付结果...");
			handler.sendMessage(msg);
		} 
	}
}
