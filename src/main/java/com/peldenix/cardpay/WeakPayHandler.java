/*
 * Receives the message from PaySubmitTask once the card is submitted. what 1 starts the
 * payment-result query through PayController and passes this handler as its callback. Any other
 * what shows message.obj as a dialog. Nothing runs once the weakly held TxCardPay has been
 * collected.
 */
package com.peldenix.cardpay;

import android.os.Handler;
import android.os.Message;

import com.peldenix.base.PayController;
import com.peldenix.base.TxPaySdk;

import java.lang.ref.WeakReference;

/**
 * 接收PaySubmitTask的消息，开始查询支付结果
 */
final class WeakPayHandler extends Handler {
	final TxCardPay owner;
	/**
	 * 弱引用对象Pay
	 */
	private final WeakReference<TxCardPay> pay;

	WeakPayHandler(TxCardPay owner, TxCardPay pay) {
		this.owner = owner;
		this.pay = new WeakReference<TxCardPay>(pay);
	}

	@Override
	public final void handleMessage(Message message) {
		// Only the weak reference pay is checked. The request and the dialog use owner.
		if (pay.get() != null) {
			TxPaySdk.dismissLoading();
			if (message.what == 1) {
				new PayController(owner, this).startRequest(2);// 查询支付结果
			} else {
				TxPaySdk.showMessageDialog(owner, message.obj.toString(), null);
			}
		}
	}
}
