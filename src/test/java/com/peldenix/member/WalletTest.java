/*
 * Drives the member wallet through its screens against a pay server whose accounts, balances and
 * orders the tests set and read directly. One helper signs a user in and opens the wallet screen,
 * and another pays a top-up with a game card. Each payment leaves the client waiting on an
 * unsettled order, so a test settles or fails it on the server and then asks the client to fetch
 * the result again. Amounts go in as cents and appear on screen in yuan.
 */
package com.peldenix.member;

import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.EditText;

import com.peldenix.base.TxPaySdk;
import com.peldenix.cardpay.TxCardPay;
import com.peldenix.txipay.R;
import com.peldenix.txipay.TxEntrance;

import org.junit.Test;
import paygate.PayServer;

public class WalletTest extends MemberSteps {
	/** A logged-in user opens the wallet from the menu and waits for the balance. */
	TxCoinPay wallet(String account, int balance, String order, int price) {
		server.addAccount(account, "secret1", "Wallet", "paypass88", balance);
		TxEntrance e = menu(order, price);
		signIn(e, "会员登录", account, "secret1");
		click(root(e), "天下钱包");
		TxCoinPay p = next(TxCoinPay.class);
		await(() -> screen(p).contains("余额：￥" + TxPaySdk.centsToYuan(balance) + "元"));
		return p;
	}

	/**
	 * The pay dialog must already be open, which the wallet screen's confirm button does, before
	 * the field can be filled.
	 */
	static void payPassword(TxCoinPay p, String password) {
		((EditText) p.payDialog.findViewById(R.id.editTextCoinPayPwd)).setText(password);
		click(p.payDialog.getWindow().getDecorView(), "支付");
	}

	/** Pays the top-up with a 10 yuan game card; the order stays unpaid until the server settles it. */
	PayServer.Order payByCard(TxEntrance topUp) {
		click(root(topUp), "游戏点卡");
		TxCardPay card = next(TxCardPay.class);
		click(root(card), "骏网一卡通");
		click(root(card), "10元卡");
		((EditText) card.findViewById(R.id.editTextCardNo)).setText("1234567890123456");
		((EditText) card.findViewById(R.id.editTextCardPwd)).setText("abcdefghijklmnop");
		click(root(card), "确认支付");
		clickDialog("确定支付");
		awaitDialog("获取支付结果失败，重试？");
		return server.lastOrder();
	}

	@Test
	public void walletPaysFromBalanceAndReturnsSuccess() {
		// 150 cents against 1000 shows as 1.5 and 10.0 yuan.
		TxCoinPay p = wallet("gina01", 1000, "W1", 150);
		assertTrue(screen(p), screen(p).contains("支付金额：￥1.5元|账号：gina01|余额：￥10.0元"));
		click(root(p), "确认支付");
		payPassword(p, "paypass88");
		awaitDialog("将从您的天下钱包扣除1.5元，确定支付？");
		clickDialog("确定");
		awaitDialog("获取支付结果失败，重试？");
		PayServer.Order order = server.lastOrder();
		assertEquals(100, order.payType);
		assertEquals("W1", order.mchOrderNo);
		// The balance is still 1000 after the client asked to pay, so it is only taken when the
		// server settles the order; later it is 1000 - 150 = 850.
		assertEquals(1000, server.balance("gina01"));
		server.markPaid(order.id);
		clickDialog("重新获取");
		awaitDialog("支付成功");
		// The default of 99 makes a missing code extra fail the check.
		Intent callback = exitWithResult(() -> clickDialog("确定"));
		assertEquals(1, callback.getIntExtra("code", 99));
		assertEquals("支付成功", callback.getStringExtra("message"));
		assertEquals(850, server.balance("gina01"));
	}

	@Test
	public void walletRefusesShortOrWrongPayPassword() {
		TxCoinPay p = wallet("hugo01", 1000, "W2", 150);
		click(root(p), "确认支付");
		// Seven characters fails the 8 to 20 length rule before anything reaches the server;
		// "paypass99" has nine, so it is refused only as wrong.
		payPassword(p, "pay4567");
		awaitDialog("支付密码格式不对！长度是8-20位的任意字符。");
		clickDialog("确定");
		payPassword(p, "paypass99");
		clickDialog("确定");
		awaitDialog("支付密码错误");
		// Neither try leaves an order for W2 on the server.
		assertNull(server.order("W2"));
	}

	@Test
	public void directWalletOrderLogsInTopsUpByCardAndContinues() {
		server.addAccount("ivy001", "secret1", "Ivy", "paypass88", 100);
		// Pay type 100 goes straight to the wallet screen without the menu and asks for a login
		// there.
		startOrder("W3", 100, 1500);
		TxCoinPay p = next(TxCoinPay.class);
		assertTrue(screen(p), screen(p).contains("账号：未登录"));
		signIn(p, "登录后支付", "ivy001", "secret1");
		await(() -> screen(p).contains("账号：ivy001|余额：￥1.0元"));
		click(root(p), "确认支付");
		// 100 cents is 1.0 yuan against the 15.0 needed, so paying offers a top-up instead.
		awaitDialog("您的天下钱包余额不足（余额1.0元，需支付15.0元），是否立即充值？");
		clickDialog("充值");
		TxCoinCharge charge = next(TxCoinCharge.class);
		click(root(charge), "20元");
		// The typed 10 replaces the 20 preset picked just before, as the 1000 cent order total
		// shows.
		type(charge, R.id.editTextChargeAmount, "10");
		click(root(charge), "立即充值");
		TxEntrance topUp = next(TxEntrance.class);
		// The top-up's own menu does not offer the wallet as a way to pay.
		assertTrue(screen(topUp), screen(topUp).contains("订单金额:￥10.0元") && !screen(topUp).contains("天下钱包"));
		PayServer.Order order = payByCard(topUp);
		assertTrue(order.charge);
		assertEquals(1000, order.totalFee);
		server.markPaid(order.id);
		clickDialog("重新获取");
		awaitDialog("充值结果：支付成功");
		// 100 + 1000 = 1100 cents once the card order is paid.
		assertEquals(1100, server.balance("ivy001"));
		clickDialog("确　　定");
		TxEntrance back = next(TxEntrance.class);
		// Closing the result returns to the 15.0 yuan order with the wallet offered again, and the
		// wallet then shows 11.0.
		assertTrue(screen(back), screen(back).contains("订单金额:￥15.0元") && screen(back).contains("天下钱包"));
		click(root(back), "天下钱包");
		TxCoinPay again = next(TxCoinPay.class);
		await(() -> screen(again).contains("余额：￥11.0元"));
	}

	@Test
	public void topUpNeedsLoginAndAnAmount() {
		server.addAccount("jack01", "secret1", "Jack", "paypass88", 0);
		TxEntrance e = menu("W4", 100);
		click(root(e), "充值");
		TxCoinCharge charge = next(TxCoinCharge.class);
		awaitDialog("您尚未登录不能进行充值，是否现在登录？");
		clickDialog("登录");
		login("jack01", "secret1");
		click(root(e), "充值");
		TxCoinCharge logged = next(TxCoinCharge.class);
		refused(logged, "立即充值", "请选择或输入充值金额！");
		type(logged, R.id.editTextChargeAmount, "0");
		// A typed 0 gets the same refusal as an empty field.
		refused(logged, "立即充值", "请选择或输入充值金额！");
		assertFalse(TxPaySdk.payFlag);
	}

	@Test
	public void failedTopUpShowsResultAndOffersAnotherTopUp() {
		server.addAccount("kim001", "secret1", "Kim", "paypass88", 0);
		TxEntrance e = menu("W5", 100);
		signIn(e, "会员登录", "kim001", "secret1");
		click(root(e), "充值");
		TxCoinCharge charge = next(TxCoinCharge.class);
		click(root(charge), "10元");
		click(root(charge), "立即充值");
		PayServer.Order order = payByCard(next(TxEntrance.class));
		// The reason given to the server is what the top-up result dialog shows.
		server.markFailed(order.id, "卡密错误");
		clickDialog("重新获取");
		awaitDialog("充值结果：卡密错误");
		clickDialog("继续充值");
		next(TxCoinCharge.class);
		// A failed top-up leaves the balance at 0.
		assertEquals(0, server.balance("kim001"));
	}
}
