package com.peldenix.alipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.peldenix.PayAppTest;

import org.junit.Test;
import paygate.AlixPayService;

public class AliPayTest extends PayAppTest {
	/**
	 * The app binds to this instance, which records the order info it last received.
	 */
	private final AlixPayService service = new AlixPayService();

	/** Host part: the secure-pay app is installed and its service answers the app's bind. */
	private void startWithService(String orderId, int price) {
		PackageInfo info = new PackageInfo();
		info.packageName = AlixPayConnection.SERVICE_PACKAGE;
		// Without this package installed, the app asks to install the secure-pay service instead
		// of binding.
		shadowOf(app.getPackageManager()).installPackage(info);
		Intent bind = new Intent(AlixPayConnection.SERVICE_ACTION).setPackage(AlixPayConnection.SERVICE_PACKAGE);
		// Robolectric hands out the service only for an intent with this exact action and package.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(info.packageName, "AlixPayService"), service);
		startOrder(orderId, 101, price);
		next(TxAliPay.class);
	}

	/** Paid at the outside app; the server still says unpaid, so the user asks again ("重新获取"). */
	@Test
	public void paidOrderIsReportedPaid() {
		AlixPayService.setPaid(true);
		startWithService("A1001", 100);
		awaitDialog("重新获取");
		String[] remark = server.order("A1001").remark.split("\\|");
		// The remark holds order info and sign split by '|', which is escaped because split takes
		// a regex; "a=1|xyz" must reach the service as a=1&sign="xyz".
		assertEquals(remark[0] + "&sign=\"" + remark[1] + "\"", service.lastOrderInfo());
		// The app unbinds once the service has answered.
		assertFalse(shadowOf(app).getUnboundServiceConnections().isEmpty());
		server.markPaid("A1001");
		clickDialog("重新获取");
		awaitDialog("支付成功");
		Intent callback = exitWithResult(() -> clickDialog("确定"));
		// The default of 0 keeps a missing code from passing as 1 or -1.
		assertEquals(1, callback.getIntExtra("code", 0));
		assertEquals("支付成功", callback.getStringExtra("message"));
	}

	@Test
	public void failedOrderIsReportedFailed() {
		startWithService("A1002", 100);
		awaitDialog("重新获取");
		server.markFailed("A1002", "余额不足");
		clickDialog("重新获取");
		awaitDialog("余额不足");
		Intent callback = exitWithResult(() -> clickDialog("确定"));
		assertEquals(-1, callback.getIntExtra("code", 0));
		assertEquals("余额不足", callback.getStringExtra("message"));
	}

	/** The add's remark has an empty sign part after its separator: the order still goes to the service. */
	@Test
	public void remarkWithEmptySignIsPaid() {
		server.setAliSign("");
		try {
			startWithService("A1004", 100);
			awaitDialog("重新获取");
		} finally {
			// Restored in finally so later tests get the server's usual sign.
			server.setAliSign(null);
		}
		// replace rather than split: "a=1|".split("\\|") drops the empty sign and leaves one
		// element.
		assertEquals(server.order("A1004").remark.replace("|", "&sign=\"") + "\"", service.lastOrderInfo());
	}

	/** An order the server refuses never reaches the outside service. */
	@Test
	public void refusedOrderIsNotPaid() {
		// A price of 0 is refused by the server before any bind.
		startWithService("A1003", 0);
		awaitDialog("订单金额错误");
		assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
		assertNull(service.lastOrderInfo());
	}
}
