/*
 * Drives the card payment screen, reached from the entrance menu or from a direct pay type. The
 * user picks a card type and face value, enters number and password and confirms the charge; the
 * app then polls for the result, and each retry click asks the server again until it marks the
 * order paid or failed. The flow exits with a callback intent whose code is 1 when paid and -1
 * when failed. Prices are in cents: 2000 is shown as 20.0 yuan.
 */
package com.peldenix.cardpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.speech.RecognizerIntent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.peldenix.PayAppTest;
import com.peldenix.txipay.R;
import com.peldenix.txipay.TxEntrance;

import java.util.ArrayList;
import java.util.Arrays;

import merchant.Merchant;
import org.junit.Test;
import paygate.PayServer;

public class CardPayTest extends PayAppTest {

	/** Menu → the card list of that menu entry, as the user clicks it. */
	TxCardPay openCards(String orderId, int price, String menuEntry) {
		TxEntrance entrance = startOrder(orderId, 0, price);
		// The menu entries appear only once the entrance has loaded them, so the click waits for
		// the text first.
		await(() -> screen(entrance).contains(menuEntry));
		click(entrance.getWindow().getDecorView(), menuEntry);
		return next(TxCardPay.class);
	}

	static void enter(TxCardPay pay, String no, String pwd) {
		((EditText) pay.findViewById(R.id.editTextCardNo)).setText(no);
		((EditText) pay.findViewById(R.id.editTextCardPwd)).setText(pwd);
	}

	@Test
	public void gameCardPaidReturnsSuccess() {
		TxCardPay pay = openCards("C1001", 2000, "游戏点卡");
		String screen = screen(pay);
		assertTrue(screen, screen.contains("骏网一卡通|盛大卡") && screen.contains("支付金额：￥20.0元"));
		click(pay.getWindow().getDecorView(), "骏网一卡通");
		assertTrue(screen(pay), screen(pay).contains("10元卡|20元卡|30元卡|50元卡|100元卡"));
		click(pay.getWindow().getDecorView(), "20元卡");
		enter(pay, "1234567890123456", "abcdefghijklmnop");
		click(pay.getWindow().getDecorView(), "确认支付");
		awaitDialog("总共需扣除20元，用于购买产品金币价格为:20.0元。是否确定支付？");
		clickDialog("确定支付");
		// The server has not marked the order yet, so the first result poll ends in the retry
		// dialog.
		awaitDialog("获取支付结果失败，重试？");
		PayServer.Order order = server.lastOrder();
		assertEquals(201, order.payType);
		// Face value and overpay are in cents: a 20 yuan card on a 2000 order leaves 0 over.
		assertEquals(2000, order.cardPar);
		assertEquals(0, order.overpay);
		// The card field is made only of 32-character hex blocks, so the typed password, which has
		// non-hex letters, is not sent as entered.
		assertTrue(order.cardInfo, order.cardInfo.matches("([0-9a-f]{32})+"));
		clickDialog("重新获取");
		awaitDialog("获取支付结果失败，重试？");
		server.markPaid(order.id);
		clickDialog("重新获取");
		awaitDialog("支付成功");
		Intent callback = exitWithResult(() -> clickDialog("确定"));
		assertEquals(1, callback.getIntExtra("code", 99));
		assertEquals("支付成功", callback.getStringExtra("message"));
	}

	@Test
	public void directPayTypeOpensCardScreen() {
		TxEntrance entrance = startOrder("C1002", 11, 100);
		TxCardPay pay = next(TxCardPay.class);
		assertTrue(screen(pay), screen(pay).contains("移动充值卡|联通充值卡|电信充值卡"));
		// Pay type 11 skips the menu: the card screen opens and the entrance finishes.
		assertTrue(entrance.isFinishing());
	}

	@Test
	public void failedQuickCardReturnsFailure() throws Exception {
		// a merchant that offers the quick card 103, which opens the last card type's face values at once
		server.addMerchant(Merchant.MCH_ID, Merchant.APP_ID, Merchant.MCH_KEY, Merchant.APP_KEY, "100,10,11,12,13,103");
		try {
			startOrder("C1003", 103, 990);
			TxCardPay pay = next(TxCardPay.class);
			assertEquals(View.GONE, pay.findViewById(R.id.layoutCardSelect).getVisibility());
			click(pay.getWindow().getDecorView(), "10元卡");
			enter(pay, "12345678901234567", "123456789012345678");
			click(pay.getWindow().getDecorView(), "确认支付");
			awaitDialog("总共需扣除10元，其中：\n购买产品价格为:9.9元, 剩下的0.1元将存到手机余额账户");
			clickDialog("确定支付");
			awaitDialog("获取支付结果失败，重试？");
			// 990 cents paid with a 10 yuan card gives an overpay of 1000 - 990 = 10 cents, the
			// 0.1 yuan the dialog says goes to the balance.
			assertEquals(203, server.lastOrder().payType);
			assertEquals(10, server.lastOrder().overpay);
			server.markFailed(server.lastOrder().id, "卡密错误");
			clickDialog("重新获取");
			awaitDialog("卡密错误");
			Intent callback = exitWithResult(() -> clickDialog("确定"));
			assertEquals(-1, callback.getIntExtra("code", 99));
			assertEquals("卡密错误", callback.getStringExtra("message"));
		} finally {
			server.addMerchant(Merchant.MCH_ID, Merchant.APP_ID, Merchant.MCH_KEY, Merchant.APP_KEY, "100,10,11,12,13");
		}
	}

	@Test
	public void incompleteCardIsRefused() {
		TxCardPay pay = openCards("C1004", 2000, "游戏点卡");
		View root = pay.getWindow().getDecorView();
		click(root, "确认支付");
		awaitDialog("请先选择卡类型！");
		clickDialog("确定");
		click(root, "骏网一卡通");
		click(root, "确认支付");
		awaitDialog("请先选择支付卡面值！");
		clickDialog("确定");
		click(root, "10元卡");
		// A face value below the order price is refused as soon as it is picked, before any
		// confirm.
		awaitDialog("该卡面值不足以支付本次订单（20.0元），请选择更大面值的卡！");
		clickDialog("确定");
		click(root, "30元卡");
		// Switching card type drops the chosen face value, so the next confirm asks for one again.
		click(root, "盛大卡");
		click(root, "确认支付");
		awaitDialog("请先选择支付卡面值！");
		clickDialog("确定");
		click(root, "30元卡");
		enter(pay, "1234567890123456", "12345678");
		click(root, "确认支付");
		awaitDialog("卡号密码长度不对！请重新输入");
		clickDialog("确定");
		// For this card type a 16-digit number with an 8-character password fails the length
		// check, while a 15-digit number passes.
		enter(pay, "123456789012345", "12345678");
		click(root, "确认支付");
		awaitDialog("总共需扣除30元");
	}

	/** A card number typed in full-width digits, as a Chinese keyboard gives them. */
	@Test
	public void fullWidthCardNumberIsSent() {
		TxCardPay pay = openCards("C1007", 1000, "游戏点卡");
		View root = pay.getWindow().getDecorView();
		click(root, "盛大卡");
		click(root, "10元卡");
		// Fifteen full-width digits pass the same length check and the order is sent.
		enter(pay, "１２３４５６７８９０１２３４５", "12345678");
		click(root, "确认支付");
		awaitDialog("总共需扣除10元");
		clickDialog("确定支付");
		awaitDialog("获取支付结果失败，重试？");
		assertTrue(server.lastOrder().cardInfo.matches("([0-9a-f]{32})+"));
	}

	/** A finger lifted at x on the field; x < 0 counts from its right edge. */
	private static void touch(TxCardPay pay, int field, int x) {
		View view = pay.findViewById(field);
		// y is fixed at 1; with x = -1 the lift lands on the field's last pixel column.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x < 0 ? view.getWidth() + x : x, 1, 0));
	}

	@Test
	public void voiceResultFillsTouchedField() {
		ResolveInfo recognizer = new ResolveInfo();
		recognizer.activityInfo = new ActivityInfo();
		recognizer.activityInfo.packageName = "com.google.android.voicesearch";
		recognizer.activityInfo.name = "RecognitionActivity";
		// Registers a speech recognizer so the recognition intent resolves to an activity.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recognizer);
		TxCardPay pay = openCards("C1005", 100, "游戏点卡");
		// A lift near the left edge starts nothing; only one at the right edge asks for speech.
		touch(pay, R.id.editTextCardPwd, 1);
		assertEquals(null, shadowOf(app).peekNextStartedActivity());
		touch(pay, R.id.editTextCardPwd, -1);
		Intent speech = shadowOf(pay).getNextStartedActivityForResult().intent;
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.getAction());
		ArrayList<String> said = new ArrayList<>(Arrays.asList("密码 12 34 ab-CD"));
		shadowOf(pay).receiveResult(speech, Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, said));
		// From "密码 12 34 ab-CD" only the Latin letters and digits are kept, case unchanged, and
		// they go into the touched password field alone.
		assertEquals("1234abCD", ((EditText) pay.findViewById(R.id.editTextCardPwd)).getText().toString());
		assertEquals("", ((EditText) pay.findViewById(R.id.editTextCardNo)).getText().toString());
	}

	@Test
	public void noRecognizerOffersVoiceSearchDownload() {
		TxCardPay pay = openCards("C1006", 100, "游戏点卡");
		// No recognizer is registered here, so the touch offers a download; confirming downloads
		// its apk and starts the installer.
		touch(pay, R.id.editTextCardNo, -1);
		awaitDialog("需要在线安装google语音搜索才能进行此操作！");
		clickDialog("确认");
		awaitStart();
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(install.getData().getPath().endsWith("/apk/google.voice.apk"));
		assertTrue(server.actions().contains("/downloads/apk/google.voice.apk"));
	}
}
