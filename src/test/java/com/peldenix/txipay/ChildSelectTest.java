/*
 * Checks the sub-method lists that two menu entries open and which screen each listed sub-method
 * starts. Helpers click a menu entry and return the list screen, or click a sub-method and return
 * the class name of the activity it started. The tests compare those names with the expected
 * screen classes.
 */
package com.peldenix.txipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.view.View;

import com.peldenix.PayAppTest;
import com.peldenix.alipay.TxAliPay;
import com.peldenix.base.TxPaySdk;
import com.peldenix.tenpay.TxTenPay;
import com.peldenix.unionpay.TxUnionPay;
import com.peldenix.wap.TxBrowser;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ChildSelectTest extends PayAppTest {

	/** Menu entry → the sub-method list it loads. */
	private TxChildSelect openList(TxEntrance entrance, String menuEntry) {
		click(entrance.getWindow().getDecorView(), menuEntry);
		return next(TxChildSelect.class);
	}

	/** Clicks a sub-method and returns the class of the screen it starts. */
	private String open(TxChildSelect list, String subMethod) {
		click(list.getWindow().getDecorView(), subMethod);
		return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void subMethodsOpenTheirScreens() {
		// Pay type 0 lets the menu offer every way to pay.
		TxEntrance entrance = startOrder("S1001", 0, 100);
		await(() -> screen(entrance).contains("快捷支付"));
		TxChildSelect list = openList(entrance, "银行卡支付");
		assertTrue(screen(list), screen(list).contains("网银支付|信用卡支付|手机WAP支付"));
		for (String web : new String[] { "网银支付", "信用卡支付", "手机WAP支付" })
			assertEquals(TxBrowser.class.getName(), open(list, web));
		list = openList(entrance, "快捷支付");
		assertTrue(screen(list), screen(list).contains("支付宝|财付通|银联卡"));
		assertEquals(TxAliPay.class.getName(), open(list, "支付宝"));
		assertEquals(TxTenPay.class.getName(), open(list, "财付通"));
		assertEquals(TxUnionPay.class.getName(), open(list, "银联卡"));
	}

	@Test
	public void unknownSubMethodAsksForUpgrade() {
		TxEntrance entrance = startOrder("S1002", 0, 100);
		await(() -> screen(entrance).contains("快捷支付"));
		click(entrance.getWindow().getDecorView(), "快捷支付");
		// Adding the entry after the menu click but before the list screen is fetched puts it in
		// the list that screen shows; the app has no screen for id 117.
		awaitStart();
		// a sub-method this app does not know yet, as a newer server may list it
		ContentValues newer = new ContentValues();
		newer.put("id", "117");
		newer.put("type_name", "新支付");
		TxPaySdk.pendingList.add(newer);
		TxChildSelect list = next(TxChildSelect.class);
		click(list.getWindow().getDecorView(), "新支付");
		// Clicking it starts nothing and only shows the upgrade toast.
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals("此支付方式要升级后才可使用！", texts(ShadowToast.getLatestToast().getView()));
	}
}
