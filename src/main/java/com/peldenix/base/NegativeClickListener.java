/*
 * Closes the dialog, then acts on two separate keys: the action can send the user from this
 * activity to TxCoinCharge, and the type can finish the activity or open the system Wi-Fi
 * settings.
 */
package com.peldenix.base;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.peldenix.member.TxCoinCharge;

final class NegativeClickListener implements DialogInterface.OnClickListener{
	private final String action;
	private final Activity activity;
	private final String type;
	
	NegativeClickListener(String action,Activity activity ,String type) {
		this.action=action;
		this.activity=activity;
		this.type=type;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// Finishing first and then starting TxCoinCharge replaces this screen with the charge
		// screen.
		if (action.equals("继续充值")) {
			activity.finish();
			Intent intent = new Intent(activity,TxCoinCharge.class);
			activity.startActivity(intent);
		}
		
		// type is checked apart from action, so both branches can run on one click.
		if (type.equals("login")) activity.finish();
		if (type.equals("network")) {
			Intent intent=new Intent("android.settings.WIFI_SETTINGS");
			// This activity stays open under the settings screen.
			activity.startActivity(intent);
		}
	}
}
