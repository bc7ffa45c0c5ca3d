package com.unionpay.mpay.widgets;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.unionpay.mpay.global.ScreenConstants;
import com.unionpay.mpay.languages.LocaleStrings;

import org.json.JSONObject;

/**
 * SMS code, with the button that asks for one; the page shows its countdown on the button through
 * setButtonState.
 */
public final class SmsWidget extends SensitiveWidget {
	private final TextView button;

	public SmsWidget(Context context, int width, JSONObject field, final ElementListener listener) {
		super(context, field);
		// Exactly six digits.
		pattern = "\\d{6}";
		addLabel(width * 3 / 10);
		addInput(InputType.TYPE_CLASS_NUMBER);
		button = new TextView(context);
		button.setTextSize(14);
		button.setTextColor(Color.WHITE);
		button.setBackgroundColor(0xff004989);
		button.setGravity(Gravity.CENTER);
		button.setPadding(ScreenConstants.smallGap, ScreenConstants.smallGap, ScreenConstants.smallGap, ScreenConstants.smallGap);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The button is not disabled here. Repeated taps keep calling the listener until
				// the page calls setButtonState(false, ...).
				listener.onSmsRequested(SmsWidget.this);
			}
		});
		addView(button);
		// Starts enabled, showing the default request text.
		setButtonState(true, LocaleStrings.current.smsButtonText);
	}

	/**
	 * The page puts the countdown text here. Passing enabled false blocks taps while it runs.
	 */
	public void setButtonState(boolean enabled, String text) {
		button.setEnabled(enabled);
		button.setText(text);
	}

	/**
	 * Empties the code typed so far and makes the button ready for the next request.
	 */
	public void reset() {
		input.setText("");
		// Re-enables the button and restores the default text, ending any countdown shown.
		setButtonState(true, LocaleStrings.current.smsButtonText);
	}
}
