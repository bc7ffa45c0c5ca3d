/*
 * Handles the OK button of a dialog by its action string: finish closes or hands off, notifymch
 * closes TxChildSelect if open and hands off, goMain opens TxMemberTab, and exit ends the process.
 * Hand-off means TxPaySdk.handlePayState. Unknown actions only dismiss.
 */
package com.peldenix.base;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Process;

import com.peldenix.member.TxMemberTab;
import com.peldenix.txipay.TxChildSelect;

final class OkClickListener implements DialogInterface.OnClickListener {
	
	private final String action;
	private final Activity activity;
	
	OkClickListener(String action, Activity activity){
		this.action=action;
		this.activity=activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		if(action.equals("finish")){
			// The direct finish applies for parentPayType 12 here, while DialogActionListener's
			// finish action checks 13.
			if(TxPaySdk.choosePayType || TxPaySdk.parentPayType==12) activity.finish();
			else TxPaySdk.handlePayState(activity);
		}
		if(action.equals("notifymch")){
			// The instance is null when that screen is not open.
			if(TxChildSelect.instance != null) {
				TxChildSelect.instance.finish();
			}
			TxPaySdk.handlePayState(activity);
		}
		if (action.equals("goMain")) {
			Intent intent=new Intent(activity,TxMemberTab.class);
			activity.startActivity(intent);
			activity.finish();
		}
		if (action.equals("exit")) {
			activity.finish();
			System.exit(0);
            // Reached only if System.exit returns.
            Process.killProcess(Process.myPid());
		}
	}
}
