/*
 * Read access to a widget's typed text.
 */
package com.unionpay.mpay.widgets;

public interface TextInput {
	String getText();
}
