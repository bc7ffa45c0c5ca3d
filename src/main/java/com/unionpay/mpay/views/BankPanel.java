package com.unionpay.mpay.views;

import android.content.Context;

/**
 * A page that offers banks: BankClickListener passes the tapped bank's value to selectBank, and
 * ResetClickListener clears the choice.
 */
public abstract class BankPanel extends PayViewBase {
	public BankPanel(Context context) {
		super(context);
	}

	/**
	 * Receives the value BankClickListener passes for the tapped bank.
	 */
	abstract void selectBank(String value);

	/**
	 * Clears the chosen bank; ResetClickListener calls it.
	 */
	abstract void reset();
}
