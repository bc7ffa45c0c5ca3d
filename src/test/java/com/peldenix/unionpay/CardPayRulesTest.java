/*
 * Checks the rules of pay type 113 and its plug-in. Cases are a missing plug-in, an unreachable
 * backend, cancelling, the result page closing itself, where the back key leads on each page and
 * polling for an unpaid order. Further cases are the field checks on the opening and pay forms, a
 * wrong SMS code and which saved card stays chosen after deletes. Tests drive the plug-in through
 * the shared base and check its result extra, its dialogs and the requests its backend got.
 */
package com.peldenix.unionpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.CheckBox;

import com.unionpay.uppay.PayActivityEx;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;

/** Rules, branches and error paths of pay type 113 and the card plug-in. */
public class CardPayRulesTest extends CardPluginTest {

	@Test
	public void pluginNotInstalledAsksToInstall() {
		startOrder("U201", 113, 150);
		awaitStart();
		// Without the plug-in package the screen asks for it to be installed and starts nothing.
		next(TxUnionPay.class);
		awaitDialog("需要您安装银联卡安全支付服务");
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void backendUnreachableFailsBackToTxUnionPay() {
		// With the backend address property cleared the plug-in cannot reach it, finishes with
		// "fail", and TxUnionPay shows that failure.
		System.clearProperty("uppay.server");
		startPlugin("U202");
		plugin = next(PayActivityEx.class);
		await(plugin::isFinishing);
		assertEquals("fail", payResult());
		returnResult();
		awaitDialog("支付失败！银联卡支付插件返回：支付失败！");
	}

	@Test
	public void backOnOrderPageAsksThenCancels() {
		openOrder("U203");
		plugin.onBackPressed();
		awaitDialog("确定要放弃本次支付吗？");
		// Cancel keeps the plug-in open, and confirm finishes it with "cancel".
		clickDialog("取消");
		assertFalse(plugin.isFinishing());
		plugin.onBackPressed();
		clickDialog("确定");
		assertTrue(plugin.isFinishing());
		assertEquals("cancel", payResult());
		returnResult();
		awaitDialog("支付失败！原因 ：用户取消了支付");
	}

	@Test
	public void resultPageClosesItselfWithSuccess() {
		payWithSavedCard("U204", true);
		awaitScreen("|返回商户(");
		// Without any tap the result page finishes with "success" by itself.
		await(plugin::isFinishing);
		assertEquals("success", payResult());
	}

	@Test
	public void backKeyGoesToEachPagesRefresh() {
		openOrder("U205", "C1", "招商银行 信用卡", "6225880112345678");
		click(root(), "确认支付");
		awaitScreen("银行卡密码");
		// Clicking the PIN field shows a keypad with a check key; the first back closes it and the
		// next leaves the form for the order page.
		field("银行卡密码").performClick();
		assertTrue(screen(plugin).contains("\u2713"));
		plugin.onBackPressed();
		assertTrue(screen(plugin).contains("填写支付信息"));
		assertFalse(screen(plugin).contains("\u2713"));
		plugin.onBackPressed();
		assertTrue(screen(plugin).contains("银联卡支付|商品名称"));
		tap("招商银行 信用卡");
		tap("编辑");
		// From edit mode, back returns to the card list, and from there to the order page.
		plugin.onBackPressed();
		assertTrue(screen(plugin).contains("我的银行卡|编辑|"));
		plugin.onBackPressed();
		assertTrue(screen(plugin).contains("银联卡支付|商品名称"));
	}

	@Test
	public void unpaidAfterGrowingPollsShowsError() {
		// At 5 ms per wait second the polls run fast; the backend records five growing waits of 4,
		// 8, 12, 16 and 20 seconds, after which the error shows and the plug-in stays open.
		backend.millisPerWaitSecond = 5;
		payWithSavedCard("U206", false);
		awaitDialog("暂未查询到交易结果，请稍后查看订单状态");
		assertEquals(Arrays.asList(4, 8, 12, 16, 20), backend.waits(tn));
		assertFalse(plugin.isFinishing());
	}

	@Test
	public void openingFormChecksEachFieldAndAgreement() {
		openOpeningForm("U207");
		// Each row fills one field and expects the message for the next problem, since earlier
		// fields stay filled: "张3" fails the name format while "张三" moves on to the document
		// number, 23800138000 fails on its leading 2, and a five-digit code fails.
		String[][] steps = { { "卡号", "", "请输入卡号" }, { "卡号", "62220202", "卡号格式不正确" }, { "卡号", "6222020200112233445", "请输入姓名" },
				{ "姓名", "张3", "姓名格式不正确" }, { "姓名", "张三", "请输入证件号码" }, { "证件号码", "1101011990", "证件号码格式不正确" },
				{ "证件号码", "11010119900101123X", "请输入手机号" }, { "手机号", "23800138000", "手机号格式不正确" },
				{ "手机号", "13800138000", "请输入验证码" }, { "验证码", "12345", "验证码格式不正确" } };
		for (String[] step : steps) {
			type(step[0], step[1]);
			click(root(), "确认开通");
			assertEquals("提示|" + step[2] + "|确定", dialogText());
			clickDialog("确定");
		}
		type("验证码", "123456");
		((CheckBox) find(root(), "同意")).setChecked(false);
		click(root(), "确认开通");
		assertEquals("提示|请先阅读并同意用户服务协议|确定", dialogText());
		clickDialog("确定");
		tap("《银联卡支付用户服务协议》");
		assertTrue(screen(plugin).contains("一、本协议"));
		plugin.onBackPressed();
		assertTrue(screen(plugin).contains("开通银联卡支付"));
	}

	@Test
	public void payFormChecksSmsCountdownAndDecline() {
		openOrder("U208");
		click(root(), "确认支付");
		awaitScreen("工商银行");
		pickRow(0);
		awaitScreen("填写支付信息");
		((CheckBox) find(root(), "同意")).setChecked(false);
		click(root(), "确认支付");
		assertEquals("提示|请先同意用户服务协议|确定", dialogText());
		clickDialog("确定");
		((CheckBox) find(root(), "同意")).setChecked(true);
		// Expiry is month then year, so 1328 fails on month 13 and 1228 passes; the security code
		// needs three digits, and 1380013800 fails with only ten.
		String[][] steps = { { "卡号", "", "请填写卡号" }, { "卡号", "6222", "卡号有误，请重新填写" }, { "卡号", "6225880112345678", "请填写有效期(月年)" },
				{ "有效期(月年)", "1328", "有效期(月年)有误，请重新填写" }, { "有效期(月年)", "1228", "请填写安全码" }, { "安全码", "12", "安全码有误，请重新填写" },
				{ "安全码", "123", "请填写手机号" }, { "手机号", "1380013800", "手机号有误，请重新填写" } };
		for (String[] step : steps) {
			type(step[0], step[1]);
			click(root(), "确认支付");
			assertEquals("提示|" + step[2] + "|确定", dialogText());
			clickDialog("确定");
		}
		tap("获取验证码");
		// Asking for a code checks the phone first.
		assertEquals("提示|手机号有误，请重新填写|确定", dialogText());
		clickDialog("确定");
		type("手机号", "13800138000");
		tap("获取验证码");
		// The SMS request sends an empty field, card number, phone and security code; afterwards
		// the button counts down from 60 seconds and is disabled.
		assertEquals(",6225880112345678,13800138000,123", request("sms").optString("values"));
		awaitScreen("|60秒后重发|");
		assertFalse(find(root(), "60秒后重发").isEnabled());
		type("验证码", backend.smsCode(tn));
		((CheckBox) find(root(), "接收交易短信通知")).setChecked(false);
		click(root(), "确认支付");
		JSONObject action = request("action");
		assertEquals("verify", action.optString("action"));
		assertEquals(",6225880112345678,1228,123,13800138000," + backend.smsCode(tn), action.optString("values"));
		// Unchecking the SMS notice sends sms_agree "no", and a declined settle ends in the issuer
		// refusal dialog.
		assertEquals("no", request("pay").optString("sms_agree"));
		await(() -> backend.settle(tn, false));
		awaitDialog("支付失败，发卡行拒绝交易");
	}

	@Test
	public void wrongSmsCodeIsRefusedOnTheForm() {
		fillOpeningForm("U209");
		// Picks a code sure to differ from the one sent: 000000, or 111111 when the sent code is
		// 000000.
		type("验证码", backend.smsCode(tn).equals("000000") ? "111111" : "000000");
		click(root(), "确认开通");
		awaitDialog("短信验证码错误");
		assertTrue(screen(plugin).contains("开通银联卡支付"));
	}

	@Test
	public void deletingSavedCardsKeepsTheChosenOne() {
		// C9 has no label and no number; it is not the card shown after the chosen card is
		// deleted.
		openOrder("U210", "C1", "招商银行 信用卡", "6225880112345678", "C9", null, null, "C2", "工商银行 借记卡", "6222020200112233445", "C3", "建设银行 借记卡",
				"6217000010001234");
		tap("招商银行 信用卡");
		tap("工商银行 借记卡");
		// Deleting another card while C2 is chosen keeps C2 on the order page.
		deleteCard("工商银行 借记卡", "招商银行 信用卡");
		assertTrue(screen(plugin).contains("订单号|" + tn + "|工商银行 借记卡|6222********3445|确认支付"));
		tap("工商银行 借记卡");
		tap("建设银行 借记卡");
		// Deleting the chosen C3 leaves the order page on C2, and paying then uses C2.
		deleteCard("建设银行 借记卡", "建设银行 借记卡");
		assertTrue(screen(plugin).contains("订单号|" + tn + "|工商银行 借记卡|6222********3445|确认支付"));
		click(root(), "确认支付");
		awaitScreen("填写支付信息");
		assertEquals("C2", request("rules").optString("card"));
	}

	/** From the order page showing the chosen card, deletes the saved card with that label and goes back. */
	private void deleteCard(String chosen, String label) {
		tap(chosen);
		tap("编辑");
		// The delete button is the last child of the card's row.
		ViewGroup row = (ViewGroup) find(root(), label).getParent();
		row.getChildAt(row.getChildCount() - 1).performClick();
		awaitDialog("确定删除吗？");
		clickDialog("删除");
		await(() -> !screen(plugin).contains(label));
		// Two backs: from edit mode to the card list, then to the order page.
		plugin.onBackPressed();
		plugin.onBackPressed();
	}
}
