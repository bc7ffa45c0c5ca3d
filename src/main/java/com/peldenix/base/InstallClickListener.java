/*
 * Closes the dialog and starts a download of the named APK from the second server base URL.
 */
package com.peldenix.base;

import android.app.Activity;
import android.content.DialogInterface;

final class InstallClickListener implements DialogInterface.OnClickListener {

	private final Activity activity;
	private final String apkName;
	
	InstallClickListener(Activity activity, String apkName){
		this.activity=activity;
		this.apkName=apkName;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// Example: apkName a.apk gives serverBaseUrls[1] + "/downloads/apk/a.apk", saved under the
		// same name.
		TxPaySdk.startUpdateDownload(activity,
				TxPaySdk.serverBaseUrls[1]
				+ "/downloads/apk/" + apkName, apkName, true);
	}
}
