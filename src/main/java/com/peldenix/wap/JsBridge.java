/*
 * Exposed to page JavaScript under the name txipay by TxBrowser.
 */
package com.peldenix.wap;

final class JsBridge {
	final TxBrowser payActivity;
	
    JsBridge(TxBrowser payActivity) {
		this.payActivity = payActivity;
	}
}
