/*
 * Masks a card number for display as its first four characters, then " **** **** ", then its last
 * four, so "1234567890123456" becomes "1234 **** **** 3456".
 */
package com.unionpay.mpay.views;

import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;

final class CardNumberMask implements TransformationMethod {
	final InfoView infoView;
	private StringBuilder builder;

    CardNumberMask(InfoView view) {
    	this.infoView = view;
        this.builder = new StringBuilder();
    }

	@Override
    public final CharSequence getTransformation(CharSequence source, View view) {
        // The builder is reused, so it is emptied first. Input shorter than four characters makes
        // subSequence throw.
        this.builder.delete(0, this.builder.length());
        CharSequence head = source.subSequence(0, 4);
        CharSequence tail = source.subSequence(source.length() - 4, source.length());
        this.builder.append(head);
        this.builder.append(" **** **** ");
        this.builder.append(tail);
        return this.builder.toString();
    }

@Override
	public final void onFocusChanged(View view, CharSequence source,
			boolean focused, int direction,
			Rect previouslyFocusedRect) {
		// ignored
	}
}
