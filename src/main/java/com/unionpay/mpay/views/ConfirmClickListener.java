/*
 * Runs RulesView's confirm button, but not while a dialog is showing. It checks each form widget
 * in order, and the first empty or invalid one stops the check and shows its message; an unchecked
 * agreement box does the same. A successful submit shows progress, moves the view to state 102 so
 * the reply is read as a submit reply, and refills the status-query budget.
 */
package com.unionpay.mpay.views;

import android.view.View;

import com.unionpay.mpay.languages.LocaleStrings;
import com.unionpay.mpay.widgets.SensitiveWidget;

import java.util.Iterator;

final class ConfirmClickListener implements View.OnClickListener {
	ConfirmClickListener(RulesView view) {
		owner = view;
	}

	public final void onClick(View view) {
		if(owner.isDialogShowing()) {
			return;
		}
		owner.handlePinInput();
		for(Iterator iterator = owner.elements.iterator(); iterator.hasNext();) {
			SensitiveWidget sensitiveWidget = (SensitiveWidget)iterator.next();
			if(!sensitiveWidget.isFilled()) {
				owner.showErrorMessage(String.format(LocaleStrings.current.requiredMessage, sensitiveWidget.getLabel()));
				return;
			}
			if(!sensitiveWidget.isValid()) {
				owner.showErrorMessage(String.format(LocaleStrings.current.invalidMessage, sensitiveWidget.getLabel()));
				return;
			}
		}

		if(owner.agreeCheckBox != null && !owner.agreeCheckBox.isChecked()) {
			owner.showErrorMessage(LocaleStrings.current.agreementMessage);
		} else {
			owner.dialog.showProgress(LocaleStrings.current.processingMessage);
			StringBuffer values = new StringBuffer();
			for(int i = 0; i < owner.elements.size(); i++) {
				values.append(",");
				values.append(((SensitiveWidget)owner.elements.get(i)).getValue());
			}

			// Each value was added with a leading comma, so values "a" and "b" build ",a,b" and
			// substring(1) gives "a,b".
			String payElements = values.toString().substring(1);
			owner.engine.submit(payElements);
			RulesView.clearSensitiveInfo(owner.elements);
			owner.state = 102;
			owner.retryCount = 5;
		}
	}

	final RulesView owner;
}
