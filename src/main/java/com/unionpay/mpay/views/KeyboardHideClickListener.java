/*
 * Handles taps on EntrustView's agreement link: it closes any open PIN keyboard, hides the system
 * soft keyboard for the owner's window, then opens page type 7.
 */
package com.unionpay.mpay.views;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class KeyboardHideClickListener 
    implements android.view.View.OnClickListener {
    final EntrustView owner;
    
    KeyboardHideClickListener(EntrustView view) {
        owner = view;
    }
    
    @Override
    public final void onClick(View v) {
        owner.handlePinInput();
        InputMethodManager imm = (InputMethodManager) 
            owner.context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(owner.getWindowToken(), 0);
        owner.openPageForType(7);
    }
}
