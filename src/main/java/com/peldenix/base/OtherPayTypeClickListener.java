/*
 * On click, replaces TxPaySdk.dialogBuilder with a prompt asking whether to switch payment method
 * while the earlier result is still unknown. Confirm goes to OpenEntranceListener, which opens
 * TxEntrance. The other button hands action and handler to RegetClickListener to keep waiting.
 */
package com.peldenix.base;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;

final class OtherPayTypeClickListener implements DialogInterface.OnClickListener {
	private final Activity activity;
	private final Handler handler;
	private final String action;
	
	OtherPayTypeClickListener(Activity activity,String action, Handler handler){
		this.activity=activity;
		this.action=action;
		this.handler=handler;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		TxPaySdk.dialogBuilder = new AlertDialogBuilder(activity);
		TxPaySdk.dialogBuilder.setTitle("提示")
				.setMessage("温馨提示：\n在未获知本次支付结果情况下，选择了其他支付方式进行支付，若此前的订单支付结果为成功的话，成功的金额将转到您的帐号余额里。\n\n是否确定选择其他支付方式？")
				.setPositiveButton("确定", new OpenEntranceListener(this,activity))
				.setNegativeButton("继续等待支付结果", new RegetClickListener(this,action,handler));
		TxPaySdk.dialogBuilder.create().show();
		// Runs after show, on the dialog the builder has just created.
		TxPaySdk.dialogBuilder.setNotCancelable();
	}
}
