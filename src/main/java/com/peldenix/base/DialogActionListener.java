/*
 * Handles a dialog button by its action string: exit hands the activity to
 * TxPaySdk.handlePayState, login opens TxMemberTab and finishes, loginPart opens TxMemberTab for a
 * result, and finish closes or hands off. Each action is tested in its own if, and an unknown
 * action only dismisses.
 */
package com.peldenix.base;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.peldenix.member.TxMemberTab;

final class DialogActionListener implements DialogInterface.OnClickListener {
	private final String action;
	private final Activity activity;
	
	DialogActionListener(String action, Activity activity) {
		this.action=action;
		this.activity=activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		if (action.equals("exit")) TxPaySdk.handlePayState(activity);
		if (action.equals("login")) {
			Intent intent=new Intent(activity,TxMemberTab.class);
			activity.startActivity(intent);
			activity.finish();
		}
		if (action.equals("loginPart")) {
			Intent intent=new Intent(activity,TxMemberTab.class).putExtra("type","loginForPay");
			// Request code 0; the outcome comes back to this activity's onActivityResult.
			activity.startActivityForResult(intent, 0);
		}
		if (action.equals("finish")) {
			// The activity closes directly only when choosePayType is set or parentPayType is 13.
			if(TxPaySdk.choosePayType || TxPaySdk.parentPayType==13) 
				activity.finish();
			else TxPaySdk.handlePayState(activity);
		}
	}
}
