package com.unionpay.mpay.widgets;

/**
 * Widgets holding secrets (PIN, CVN2, expiry) that are emptied once sent.
 */
public interface ClearableWidget {
	/**
	 * Empties the typed value. Afterwards getValue returns "".
	 */
	void clear();
}
