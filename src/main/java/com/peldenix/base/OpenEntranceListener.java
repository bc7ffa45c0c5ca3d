/*
 * Positive button of the other-payment-method prompt: closes the dialog, opens TxEntrance and
 * finishes the current activity so back does not lead to it.
 */
package com.peldenix.base;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.peldenix.txipay.TxEntrance;

final class OpenEntranceListener implements DialogInterface.OnClickListener {
	final OtherPayTypeClickListener owner;
	private final Activity activity;
	
	OpenEntranceListener(OtherPayTypeClickListener owner, Activity activity){
		this.owner=owner;
		this.activity=activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		Intent intent=new Intent(activity,TxEntrance.class);
		activity.startActivity(intent);
		activity.finish();
	}
}
