/*
 * Shows a loading indicator on the first progress report of a load and dismisses it at 100, with
 * TxBrowser's pageFinished flag making the indicator appear once per load.
 */
package com.peldenix.wap;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.peldenix.base.TxPaySdk;

final class BrowserChromeClient extends WebChromeClient {
	final TxBrowser browser;
	
	BrowserChromeClient(TxBrowser browser) {
		this.browser = browser;
	}
	
	@Override
	public final void onProgressChanged(WebView view, int progress) {
		super.onProgressChanged(view, progress);
		if (progress >= 0 && browser.pageFinished) {
			browser.pageFinished = false;
			TxPaySdk.showLoading(browser, "1");
		}
		if (progress == 100) {
			browser.pageFinished = true;
			TxPaySdk.dismissLoading();
		}
	}
}
