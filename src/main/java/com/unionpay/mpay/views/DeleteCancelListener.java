/*
 * Closes the InfoView's dialog when its cancel button is clicked, and changes nothing else.
 */
package com.unionpay.mpay.views;

import android.view.View;

    final class DeleteCancelListener implements View.OnClickListener {
        final InfoView infoView;

        DeleteCancelListener(InfoView view) {
            this.infoView = view;
        }

        @Override
        public final void onClick(View view) {
            this.infoView.dismissDialog();
        }
    }
