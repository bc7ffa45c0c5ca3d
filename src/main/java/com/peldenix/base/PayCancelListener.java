/*
 * Runs after the dialog closes, picking the next step from TxPaySdk.payAction. For yue it starts
 * PayController request 1. For chargetxCoin it checks login and either prompts to log in or posts
 * message 3 to TxPaySdk.payHandler to go to the charge screen. payAction must not be null.
 */
package com.peldenix.base;

import android.content.DialogInterface;
import android.os.Message;

final class PayCancelListener implements DialogInterface.OnClickListener {

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		if (TxPaySdk.payAction.equals("yue")) {
			PayController controller = new PayController(TxPaySdk.payActivity,
					TxPaySdk.payHandler);
			controller.startRequest(1);
		}
		if (TxPaySdk.payAction.equals("chargetxCoin")) {
			final String result=TxPaySdk.checkLogin(TxPaySdk.payActivity);
			// Any checkLogin result other than "login" leads to the login prompt.
			if (!result.equals("login")) {
				final AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(TxPaySdk.payActivity);
				dialogBuilder.setTitle("提示").setMessage("您尚未登录不能进行此操作，是否现在登录？").setPositiveButton("登录", new LoginClickListener(this))
						.setNegativeButton("返回", new DismissClickListener(this))
						.create().show();
			} else {
				Message msg = new Message();
				// The text ends with TxPaySdk.payTypeName.
				msg = TxPaySdk.payHandler.obtainMessage(3,"跳转到充值" + TxPaySdk.payTypeName);
				TxPaySdk.payHandler.sendMessage(msg);
			}
		}
	}
}
