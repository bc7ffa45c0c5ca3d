package com.unionpay.mpay.utils;

/**
 * Receives every reply of UPPayEngine on the UI thread.
 */
public interface ResponseListener {
	/**
	 * postResult 0 means data is the reply body {"resp","msg","params"}; any other value is an
	 * error id and data is null.
	 */
	void handleResult(int postResult, String data);
}
