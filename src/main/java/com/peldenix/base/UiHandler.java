/*
 * Runs on its thread's looper, and each message first hides the TxPaySdk loading indicator.
 * Message 1 carries an APK file name and opens the installer for TxPaySdk.dir + "apk/" + name.
 * Other codes, such as -1 from UpdateTask, only hide it.
 */
package com.peldenix.base;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import java.io.File;

final class UiHandler extends Handler {

	@Override
	public void handleMessage(Message msg){
		// An interrupted thread drops the message.
		if(!Thread.currentThread().isInterrupted()) {
			super.handleMessage(msg);
			TxPaySdk.dismissLoading();
			switch(msg.what) {
			case 1:
				Intent intent = new Intent(Intent.ACTION_VIEW);
				String dir = TxPaySdk.dir + "apk/";
				File tempFile = new File(dir, msg.obj.toString());
				intent.setDataAndType(Uri.fromFile(tempFile),"application/vnd.android.package-archive");
				TxPaySdk.dialogActivity.startActivity(intent);
				// On a forced update the dialog activity finishes, and the process ends unless
				// parentPayType is 12.
				if(TxPaySdk.updateForced) {
					TxPaySdk.dialogActivity.finish();
					if(TxPaySdk.parentPayType!=12) System.exit(0);
				}
				break;
			}
		}
	}
}
