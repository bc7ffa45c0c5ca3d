/*
 * Tests the entrance screen that a merchant app opens with an order. It checks what the screen
 * shows and the result it sends back, and how it handles a bad sign or token, an update answer
 * from the server, a changed order and no network. A shared helper checks the callback intent,
 * including a sign recomputed from its fields. Tests that change the server's version code or the
 * default proxy selector restore them in a finally block.
 */
package com.peldenix.txipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.peldenix.PayAppTest;
import com.peldenix.base.TxPaySdk;

import java.net.InetSocketAddress;
import java.net.ProxySelector;

import merchant.Merchant;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import org.junit.Test;

public class EntranceTest extends PayAppTest {

	@Test
	public void merchantCallShowsOrderAndAllowedPayTypes() {
		// 150 cents shows as 1.5 yuan; before login the screen shows the balance the server holds
		// for this device.
		TxEntrance entrance = startOrder("E1001", 0, 150);
		await(() -> screen(entrance).contains("天下钱包"));
		String screen = screen(entrance);
		assertTrue(screen, screen.contains("订单金额:￥1.5元"));
		assertTrue(screen, screen.contains("未登录"));
		assertTrue(screen, screen.contains("￥" + TxPaySdk.centsToYuan(server.deviceBalance(TxPaySdk.deviceId)) + "元"));
		for (String payType : new String[] { "天下钱包", "游戏点卡", "手机充值卡", "银行卡支付", "快捷支付" })
			assertTrue(screen, screen.contains(payType));

		View detail = entrance.findViewById(R.id.layoutInfoDetail);
		// The same panel is shown by one link and hidden by the other.
		click(entrance.getWindow().getDecorView(), "查看订单详情");
		assertEquals(View.VISIBLE, detail.getVisibility());
		screen = screen(entrance);
		assertTrue(screen, screen.contains("商　品:金币") && screen.contains("订单号:E1001") && screen.contains("数量:1件　单价:1.5元") && screen.contains("备注:备注"));
		click(entrance.getWindow().getDecorView(), "关闭订单详情");
		assertEquals(View.GONE, detail.getVisibility());
	}

	/** The merchant's callback carries the result and a sign made with the key the merchant shares. */
	private static void assertCallback(Intent callback, int code, String message, String orderId) {
		assertEquals(Merchant.PACKAGE, callback.getComponent().getPackageName());
		assertEquals(Merchant.APP_ID, callback.getStringExtra("app_id"));
		assertEquals(Merchant.PACKAGE, callback.getStringExtra("context"));
		assertEquals(code, callback.getIntExtra("code", 99));
		assertEquals(message, callback.getStringExtra("message"));
		assertEquals(orderId, callback.getStringExtra("order"));
		// The key is deriveSignKey applied twice to the first SDK class file, and the sign is the
		// MD5 of the five fields joined by "||" in this order with the key last; any change of
		// order or separator gives a different sign.
		String key = TxPaySdk.deriveSignKey(TxPaySdk.deriveSignKey(TxPaySdk.sdkClassFiles[0]));
		assertEquals(TxPaySdk.md5("app_id=" + Merchant.APP_ID + "||context=" + Merchant.PACKAGE + "||code=" + code + "||message=" + message
				+ "||order=" + orderId + "||key=" + key), callback.getStringExtra("sign"));
	}

	@Test
	public void leavingReturnsAbandonedToMerchant() {
		TxEntrance entrance = startOrder("E1002", 0, 100);
		await(() -> screen(entrance).contains("天下钱包"));
		click(entrance.getWindow().getDecorView(), "返回");
		awaitDialog("确定退出本次支付？");
		Intent callback = exitWithResult(() -> clickDialog("确定"));
		assertCallback(callback, 0, "用户放弃支付（未支付）", "E1002");
	}

	@Test
	public void wrongSignOrTokenIsIllegalCall() {
		// Overwriting the merchant's sign with "0" makes the app refuse the call, and closing the
		// dialog still reports a given-up, unpaid payment with code 0.
		Intent badSign = Merchant.order(app, "E1003", "金币", 1, 100, 0, "备注", 0).putExtra("sign", "0");
		Robolectric.buildActivity(TxEntrance.class, badSign).setup();
		awaitDialog("非法调用");
		assertCallback(exitWithResult(() -> clickDialog("确定")), 0, "用户放弃支付（未支付）", "E1003");
	}

	@Test
	public void wrongTokenIsIllegalCall() {
		// A token made from only the app id and order id is not accepted either.
		Intent badToken = Merchant.order(app, "E1004", "金币", 1, 100, 0, "备注", 0).putExtra("tokenID", TxPaySdk.md5("app_id=1&order_id=E1004"));
		Robolectric.buildActivity(TxEntrance.class, badToken).setup();
		awaitDialog("非法调用");
	}

	@Test
	public void updateAnswerIsReturnedToMerchant() {
		// With version code -998 the start sends the result straight back with that code and no
		// dialog; finally resets it to 1 even when the check fails.
		server.setVersionCode(-998);
		try {
			Intent callback = exitWithResult(() -> startOrder("E1005", 0, 100));
			assertCallback(callback, -998, "天下支付服务更新", "E1005");
		} finally {
			server.setVersionCode(1);
		}
	}

	@Test
	public void merchantSignNotMatchingServerIsRefused() {
		Intent other = Merchant.order(app, "E1006", "金币", 1, 100, 0, "备注", 0);
		// The remark is changed after the merchant built the order, so the sign no longer matches;
		// the callback carries code -1 and the SDK's payMessage.
		other.putExtra("remark", "改过的备注");
		Robolectric.buildActivity(TxEntrance.class, other).setup();
		awaitDialog("签名");
		assertCallback(exitWithResult(() -> clickDialog("确定")), -1, TxPaySdk.payMessage, "E1006");
	}

	/** No network: the start tells so, not a parse error of a made-up answer. */
	@Test
	public void networkFailureIsTold() {
		ProxySelector direct = ProxySelector.getDefault();
		ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress("127.0.0.1", 1))); // nothing listens there
		try {
			startOrder("E1007", 0, 100);
			awaitDialog("网络连接失败");
		} finally {
			ProxySelector.setDefault(direct);
		}
	}

	@Test
	@Config(qualifiers = "xxhdpi")
	public void highDensityScreenKeepsAccountAndBalanceOnScreen() {
		TxEntrance entrance = startOrder("E1008", 0, 100);
		await(() -> screen(entrance).contains("天下钱包"));
		// On an xxhdpi screen the user info block gets a set width above zero and at most half the
		// screen.
		int width = entrance.findViewById(R.id.layoutUserInfo).getLayoutParams().width;
		assertTrue(width + " of " + TxPaySdk.screenWidth, width > 0 && 2 * width <= TxPaySdk.screenWidth);
	}

	@Test
	public void connectivityChangeShowsToast() {
		// A connectivity change broadcast alone is enough for the app to show the connected-to
		// toast.
		app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
		await(() -> ShadowToast.shownToastCount() > 0);
		assertTrue(texts(ShadowToast.getLatestToast().getView()).startsWith("已成功连接到:["));
	}
}
