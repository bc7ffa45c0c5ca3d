/*
 * Handles taps on the confirm button by ending the result page with success through
 * finishWithSuccess.
 */
package com.unionpay.mpay.views;

import android.view.View;

final class ResultClickListener implements 
    android.view.View.OnClickListener {
    final ResultView owner;
    ResultClickListener(ResultView view) {
        owner = view;
    }

    @Override
    public final void onClick(View v) {
        owner.finishWithSuccess();
    }
}
