package com.peldenix.tenpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.peldenix.PayAppTest;
import com.peldenix.base.TxPaySdk;
import com.tenpay.android.service.TenpayServiceHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class TenPayTest extends PayAppTest {

	/** Host part: the outside pay app is installed; the merchant's order asks for pay type 102. */
	private void orderWithApp(String orderId) {
		PackageInfo info = new PackageInfo();
		info.packageName = TenpayServiceHelper.PACKAGE_NAME;
		// The app only offers this path when the outside pay app's package is installed.
		shadowOf(app.getPackageManager()).installPackage(info);
		startOrder(orderId, 102, 100);
		awaitStart();
	}

	@Test
	public void paidTokenIsReportedPaid() {
		// Status "0" is the one reported as success.
		TenpayServiceHelper.setStatusCode("0");
		orderWithApp("T1001");
		next(TxTenPay.class);
		awaitDialog("操作成功");
		// The server sends the token in the order's remark.
		assertEquals(server.order("T1001").remark, TxPaySdk.payToken);
		Intent callback = exitWithResult(() -> clickDialog("确定"));
		assertEquals(1, callback.getIntExtra("code", 0));
	}

	@Test
	public void userGivingUpIsReportedFailed() {
		orderWithApp("T1002");
		next(TxTenPay.class);
		awaitDialog("用户放弃");
		Intent callback = exitWithResult(() -> clickDialog("确定"));
		assertEquals(-1, callback.getIntExtra("code", 0));
		assertEquals("财付通：用户放弃本次支付操作。", callback.getStringExtra("message"));
	}

	/** A status the app has no message for is told with the outside app's own info. */
	@Test
	public void unknownStatusIsReportedWithItsInfo() {
		// A status the app has no message for.
		TenpayServiceHelper.setStatusCode("66299999");
		orderWithApp("T1004");
		next(TxTenPay.class);
		awaitDialog("财付通：支付失败");
		assertEquals(-1, exitWithResult(() -> clickDialog("确定")).getIntExtra("code", 0));
	}

	/** The add answers a token one character short: the app refuses it before paying. */
	@Test
	public void tokenNotOf32CharsIsRefused() throws InterruptedException {
		orderWithApp("T1003");
		TxTenPay pay;
		synchronized (server) { // holds the add's reply while the activity starts
			pay = next(TxTenPay.class);
		}
		while (TxPaySdk.payToken == null)
			Thread.sleep(10); // the main looper is not run: the reply is not handled yet
		// Dropping the first character leaves the token one short of 32.
		TxPaySdk.payToken = TxPaySdk.payToken.substring(1);
		await(pay::isFinishing);
		assertTrue(texts(ShadowToast.getLatestToast().getView()).contains("财付通系统异常"));
		// The refusal is shown as a toast only, with no dialog.
		assertEquals("", dialogText());
	}
}
