package com.unionpay.mpay.widgets;

/**
 * The widget itself is passed so the page can update its button state.
 */
public interface ElementListener {
	/**
	 * Called by the SMS widget's button.
	 */
	void onSmsRequested(SensitiveWidget widget);
}
