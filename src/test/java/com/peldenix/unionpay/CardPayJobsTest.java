/*
 * Runs each job of pay type 113 end to end through the plug-in's screens. The shared base installs
 * the plug-in, opens orders with saved cards and reads the requests the card backend got for this
 * test's tn. Covered are starting the plug-in from the menu, paying with a saved card, loading and
 * picking banks, choosing, editing and deleting saved cards, opening a debit card, returning
 * success to the merchant and the agreement page. Each request check waits until the backend holds
 * a request of that command for this tn.
 */
package com.peldenix.unionpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.peldenix.txipay.TxChildSelect;
import com.unionpay.uppay.PayActivityEx;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** One test per job of pay type 113, through the app's and the plug-in's own code. */
public class CardPayJobsTest extends CardPluginTest {

	@Test
	public void quickPayMenuStartsPluginWithServerTn() {
		installPlugin();
		// The order asks for type 13 and goes through the menu; picking the card entry leaves the
		// server's order at type 113.
		startOrder("U101", 13, 150);
		awaitStart();
		TxChildSelect menu = next(TxChildSelect.class);
		click(menu.getWindow().getDecorView(), "银联卡");
		txUnionPay = next(TxUnionPay.class);
		// The plug-in is started for a result, so the test waits until that start is recorded; its
		// tn is the server order's remark and its mode is "00".
		await(() -> shadowOf(txUnionPay).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult start = shadowOf(txUnionPay).peekNextStartedActivityForResult();
		assertEquals(PayActivityEx.class.getName(), start.intent.getComponent().getClassName());
		assertEquals(113, server.lastOrder().payType);
		assertEquals(server.lastOrder().remark, start.intent.getStringExtra("tn"));
		assertEquals("00", start.intent.getStringExtra("mode"));
		assertEquals("初始化成功", texts(ShadowToast.getLatestToast().getView()));
	}

	@Test
	public void orderPageShowsOrderAndSavedCardThatPaysWithItsRules() {
		openOrder("U102", "C1", "招商银行 信用卡", "6225880112345678");
		String screen = screen(plugin);
		// The number keeps its first and last four digits around eight stars: 6225880112345678
		// shows as 6225********5678.
		assertTrue(screen, screen.contains("银联卡支付|商品名称|金币|订单金额|1.50元|订单号|" + tn + "|招商银行 信用卡|6225********5678|确认支付"));
		click(root(), "确认支付");
		awaitScreen("填写支付信息");
		assertEquals("C1", request("rules").optString("card"));
		screen = screen(plugin);
		assertTrue(screen, screen.contains("招商银行 信用卡|6225********5678|银行卡密码|确认支付"));
		// The card chosen on the order page cannot be changed on the form.
		assertFalse(field("招商银行 信用卡").isEnabled());
	}

	@Test
	public void bankTabsLoadMoreAndPickBank() {
		openOrder("U103");
		click(root(), "确认支付");
		awaitScreen("选择银行|信用卡|借记卡|预付卡|工商银行|农业银行|中国银行|更多银行…");
		// Row 3 is the more-banks row: it loads more banks with mode 02 from start 00 and then
		// drops that row, so row 4 is then a bank whose code goes in the rules request.
		pickRow(3);
		awaitScreen("中国银行|建设银行|招商银行|");
		JSONObject more = request("banks");
		assertEquals("02", more.optString("mode"));
		assertEquals("00", more.optString("start"));
		assertFalse(screen(plugin).contains("更多银行…"));
		pickRow(4);
		awaitScreen("填写支付信息|卡号|有效期(月年)|安全码|手机号|验证码");
		assertEquals("0308", request("rules").optString("bank"));
	}

	@Test
	public void savedCardsChooseEditAndDelete() {
		openOrder("U104", "C1", "招商银行 信用卡", "6225880112345678", "C2", "工商银行 借记卡", "6222020200112233445");
		tap("招商银行 信用卡");
		// Tapping the chosen card opens the card list; the 19-digit number still gets exactly
		// eight stars, 6222********3445.
		assertTrue(screen(plugin).contains("我的银行卡|编辑|招商银行 信用卡|6225********5678|工商银行 借记卡|6222********3445|使用新卡支付"));
		tap("工商银行 借记卡");
		assertTrue(screen(plugin).contains("订单号|" + tn + "|工商银行 借记卡|6222********3445|确认支付"));
		tap("工商银行 借记卡");
		tap("编辑");
		assertTrue(screen(plugin).contains("完成|招商银行 信用卡|6225********5678|删除|工商银行 借记卡|6222********3445|删除|"));
		click(root(), "删除");
		awaitDialog("确定删除吗？");
		// Each delete needs the dialog and sends that card's id; deleting the last card returns to
		// the order page with no saved card.
		clickDialog("删除");
		awaitScreen("完成|工商银行 借记卡|6222********3445|删除|");
		assertEquals("C1", request("deletecard").optString("card"));
		click(root(), "删除");
		clickDialog("删除");
		awaitScreen("银联卡支付");
		assertEquals("C2", request("deletecard").optString("card"));
		assertFalse(screen(plugin).contains("借记卡"));
	}

	@Test
	public void debitCardIsOpenedThenPaidWithPin() {
		fillOpeningForm("U105");
		// The SMS request values start with an empty field, then the card number and phone.
		assertEquals(",6222020200112233445,13800138000", request("sms").optString("values"));
		type("验证码", backend.smsCode(tn));
		backend.repliesWithoutStatus = 1;
		click(root(), "确认开通");
		awaitScreen("填写支付信息|卡号|6222020200112233445|银行卡密码");
		// Submit values are card, name, document type 01, document number, phone and SMS code, in
		// that order.
		assertEquals("6222020200112233445,张三,01,11010119900101123X,13800138000," + backend.smsCode(tn), request("submit").optString("values"));
		enterPin("123456");
		backend.repliesWithoutStatus = 1;
		click(root(), "确认支付");
		await(() -> backend.settle(tn, true));
		awaitScreen("支付结果|订单号|" + tn + "|商品名称|金币|支付金额|1.50元|支付结果|支付成功|返回商户");
		JSONObject pay = request("pay");
		// Paying sends an empty field, the card number and the PIN, with the SMS notice agreed by
		// default.
		assertEquals(",6222020200112233445,123456", pay.optString("values"));
		assertEquals("yes", pay.optString("sms_agree"));
	}

	@Test
	public void resultTapReturnsSuccessToMerchant() {
		payWithSavedCard("U106", true);
		tap(textStartingWith(root(), "返回商户"));
		assertTrue(plugin.isFinishing());
		Intent result = shadowOf(plugin).getResultIntent();
		// Waiting past 11 seconds shows that the result page's own closing does not replace the
		// result set by the tap.
		long countdownOver = System.currentTimeMillis() + 11000;
		await(() -> System.currentTimeMillis() > countdownOver);
		assertSame(result, shadowOf(plugin).getResultIntent());
		// The result reaches TxUnionPay only when handed over here, as the system would.
		returnResult();
		awaitDialog("支付成功！");
		Intent callback = exitWithResult(() -> clickDialog("确定"));
		assertEquals(1, callback.getIntExtra("code", 99));
		assertEquals("支付成功！", callback.getStringExtra("message"));
		assertEquals("U106", callback.getStringExtra("order"));
	}

	@Test
	public void agreementLinkOpensAgreementAndBackReturns() {
		openOrder("U107");
		click(root(), "确认支付");
		awaitScreen("工商银行");
		pickRow(0);
		awaitScreen("填写支付信息");
		tap("《银联卡支付用户服务协议》");
		assertTrue(screen(plugin).contains("《银联卡支付用户服务协议》|一、本协议是您与支付服务提供方"));
		// Back from the agreement returns to the form, not out of the plug-in.
		plugin.onBackPressed();
		assertTrue(screen(plugin).contains("填写支付信息|卡号"));
	}
}
