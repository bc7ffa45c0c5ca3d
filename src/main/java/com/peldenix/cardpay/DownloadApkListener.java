/*
 * A dialog button listener that closes the dialog, then starts a download through
 * TxPaySdk.startUpdateDownload.
 */
package com.peldenix.cardpay;

import android.content.DialogInterface;

import com.peldenix.base.TxPaySdk;

/**
 * 下载并安装google语音搜索
 */
final class DownloadApkListener implements DialogInterface.OnClickListener {
	final TxCardPay activity;

	DownloadApkListener(TxCardPay activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// The URL is built from the second entry of serverBaseUrls, so that array needs at least
		// two entries.
		TxPaySdk.startUpdateDownload(activity, TxPaySdk.serverBaseUrls[1] + "/downloads/apk/google.voice.apk", "google.voice.apk", false);
	}
}
