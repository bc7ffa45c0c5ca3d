/*
 * Runs off the UI thread and sleeps two seconds. It then sends the activity's submitHandler
 * exactly one message: what 1 normally, or what -1 with an error text if the sleep is interrupted.
 */
package com.peldenix.cardpay;

import android.os.Message;

/**
 * 后台线程：点卡已提交，等待两秒后通知查询支付结果
 */
final class PaySubmitTask implements Runnable {
	final TxCardPay activity;

	PaySubmitTask(TxCardPay activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		Message message;
		try {
			Thread.sleep(2000L);// 等待两秒，给点卡处理留时间
			message = activity.submitHandler.obtainMessage(1, "点卡已提交");
		} catch (InterruptedException e) {
			message = activity.submitHandler.obtainMessage(-1, "支付失败,错误代码:001");
			e.printStackTrace();
		}
		activity.submitHandler.sendMessage(message);
	}
}
