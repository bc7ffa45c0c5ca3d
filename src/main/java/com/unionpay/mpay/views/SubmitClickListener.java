/*
 * Handles the pay button of EntrustView. After closing any PIN keyboard it checks the agreement
 * box and every field. Depending on isSessionValid, it then either sends the form's action and
 * leaves step 2 for the reply, or submits the payment directly.
 */
package com.unionpay.mpay.views;

import android.view.View;

import com.unionpay.mpay.languages.LocaleStrings;
import com.unionpay.mpay.widgets.SensitiveWidget;

import java.util.Iterator;

/**
 * Class for the click on the 'submit' button of the
 * payment screen.
 */
final class SubmitClickListener implements View.OnClickListener {
    final EntrustView view;

    SubmitClickListener(EntrustView view) {
        this.view = view;
    }

    @Override
    public final void onClick(View v) {
        // Ignored while a dialog is up, so taps during a running request send nothing.
        if (view.isDialogShowing())
            return;

        view.handlePinInput();

        if (null != view.agreeBox) {
            if(!view.agreeBox.isChecked()){
                view.showErrorMessage(
                    LocaleStrings.current.agreementRequiredText);
                return;
                
            }
        }
        
        boolean isValid = true;
        // Checks stop at the first widget that is unfilled or invalid, in form order, and show one
        // message for it; filling is checked before validity.
        for (Iterator it = view.elements.iterator(); it.hasNext();) {
            SensitiveWidget element = (SensitiveWidget) it.next();
            if (!element.isFilled()) {
                view.showErrorMessage(String.format(
                    LocaleStrings.current.incompleteFieldFormat, 
                    element.getLabel()));
                isValid = false;
                break;
            }
            if (!element.isValid()) {
                view.showErrorMessage(String.format(
                    LocaleStrings.current.invalidFieldFormat, 
                    element.getLabel()));
                isValid = false;
                break;
            }
        }

        if (isValid) {
            view.dialog.showProgress(LocaleStrings.current.loadingText);
            // A fresh submit restarts polling from the shortest wait in queryStatus.
            view.retryCount = 5;
            if (view.isSessionValid()) {
                view.canGoBack = false;
                
                view.engine.sendAction(view.payData.transactionId, view.payData.action, view.payData.actionData, view.collectElementValues());
                view.step = 2;
            } 
            
            else { 
                view.submitPayment();
            }
        }
    }
}
