/*
 * Lays out vertically a label, a grey row of dots and a hidden pad. The digits live in a
 * StringBuilder and not in an EditText: addInput is never called, so input stays null and getValue
 * is overridden. Tapping the dots shows the pad; done or hideKeyboard hides it. Each key press
 * edits the buffer and then redraws the dots.
 */
package com.unionpay.mpay.widgets;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.unionpay.mpay.global.ScreenConstants;

import org.json.JSONObject;

/**
 * Six-digit PIN typed on the widget's own number pad, never on the system keyboard. Tapping the
 * field opens the pad below it; the pad lays out the digits in the order of the pin key, and ends
 * with a delete key and a done key. The value is the digits typed.
 */
public final class UPPinWidget extends SensitiveWidget implements ClearableWidget {
	/**
	 * Keys are told apart by their text, so these two symbols must not occur in the pin key.
	 */
	private static final String DELETE_KEY = "\u232b";
	private static final String DONE_KEY = "\u2713";
	private final StringBuilder pin = new StringBuilder();
	private final TextView dots;
	private final LinearLayout pad;

	private final View.OnClickListener keyListener = new View.OnClickListener() {
		@Override
		public void onClick(View key) {
			String text = ((TextView) key).getText().toString();
			if (DONE_KEY.equals(text)) {
				hideKeyboard();
			} else if (DELETE_KEY.equals(text)) {
				if (pin.length() > 0) {
					pin.setLength(pin.length() - 1);
				}
			} else if (pin.length() < 6) {
				pin.append(text);
			}
			// One dot per digit: three digits typed show three dots.
			dots.setText("\u25cf\u25cf\u25cf\u25cf\u25cf\u25cf".substring(0, pin.length()));
		}
	};

	/**
	 * pinKey must hold at least ten characters, or substring throws. The first nine fill the top
	 * three rows, and the tenth sits between delete and done.
	 */
	public UPPinWidget(Context context, String pinKey, int width, JSONObject field) {
		super(context, field);
		pattern = "\\d{6}";
		setOrientation(VERTICAL);
		addLabel(LayoutParams.MATCH_PARENT);
		dots = new TextView(context);
		dots.setTextSize(20);
		dots.setMinHeight(ScreenConstants.inputHeight);
		dots.setGravity(Gravity.CENTER_VERTICAL);
		dots.setBackgroundColor(0xfff3f3f3);
		dots.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				pad.setVisibility(VISIBLE);
			}
		});
		addView(dots, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		pad = new LinearLayout(context);
		pad.setOrientation(VERTICAL);
		pad.setVisibility(GONE);
		// The grid is filled by row*3+column: 0 to 8 make the 3×3 block, 9 is delete, 10 is the
		// tenth pin key character and 11 is done.
		String[] keys = new String[12];
		for (int i = 0; i < 9; i++) {
			keys[i] = pinKey.substring(i, i + 1);
		}
		keys[9] = DELETE_KEY;
		keys[10] = pinKey.substring(9, 10);
		keys[11] = DONE_KEY;
		for (int row = 0; row < 4; row++) {
			LinearLayout keyRow = new LinearLayout(context);
			for (int column = 0; column < 3; column++) {
				TextView key = new TextView(context);
				key.setText(keys[row * 3 + column]);
				key.setTextSize(22);
				key.setGravity(Gravity.CENTER);
				key.setTextColor(Color.WHITE);
				key.setBackgroundColor(0xff5a6b7c);
				key.setOnClickListener(keyListener);
				// Each key plus its two half-gap margins is width/3 wide. With width 300 and a gap
				// of 8, that is 92 + 8 = 100, so three keys fill 300.
				LayoutParams keyParams = new LayoutParams(width / 3 - ScreenConstants.tinyGap, ScreenConstants.keyHeight);
				keyParams.setMargins(ScreenConstants.tinyGap / 2, ScreenConstants.tinyGap / 2, ScreenConstants.tinyGap / 2, ScreenConstants.tinyGap / 2);
				keyRow.addView(key, keyParams);
			}
			pad.addView(keyRow);
		}
		addView(pad);
	}

	public boolean isKeyboardVisible() {
		return pad.getVisibility() == VISIBLE;
	}

	public void hideKeyboard() {
		pad.setVisibility(GONE);
	}

	@Override
	public String getValue() {
		return pin.toString();
	}

	@Override
	public void clear() {
		// Only the digits and dots are reset; the pad stays as it was.
		pin.setLength(0);
		dots.setText("");
	}
}
