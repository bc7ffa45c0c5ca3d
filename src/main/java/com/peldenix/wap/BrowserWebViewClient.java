/*
 * Keeps every navigation inside the same WebView: each requested URL is loaded there and logged,
 * and returning true stops the default handling.
 */
package com.peldenix.wap;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.peldenix.base.TxPaySdk;

final class BrowserWebViewClient extends WebViewClient {
	final TxBrowser browser;
	
	BrowserWebViewClient(TxBrowser browser) {
		this.browser = browser;
	}
	
	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		TxPaySdk.logDebug("重定向后的网址", url);
		return true;
	}
}
