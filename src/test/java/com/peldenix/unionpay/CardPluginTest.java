package com.peldenix.unionpay;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.peldenix.PayAppTest;
import com.unionpay.uppay.PayActivityEx;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.annotation.Config;
import uppay.CardBackend;

/** Pay type 113 with the plug-in package installed (the host's part) and the plug-in's backend stand-in beside the pay server. */
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public abstract class CardPluginTest extends PayAppTest {
	protected CardBackend backend;
	protected TxUnionPay txUnionPay;
	protected PayActivityEx plugin;
	protected String tn;

	@Before
	public final void startBackend() {
		backend = server.cardBackend();
		// Each test points the plug-in at the card backend of the current server.
		System.setProperty("uppay.server", backend.url());
		backend.millisPerWaitSecond = 1000;
	}

	protected void installPlugin() {
		PackageInfo p = new PackageInfo();
		p.packageName = "com.unionpay.uppay";
		p.applicationInfo = new ApplicationInfo();
		p.applicationInfo.packageName = p.packageName;
		shadowOf(app.getPackageManager()).installPackage(p);
	}

	/** A merchant order of pay type 113 up to TxUnionPay asking for the plug-in; tn is the pay server's. */
	protected void startPlugin(String orderId) {
		installPlugin();
		// Amounts are in cents: 150 shows as 1.50 yuan.
		startOrder(orderId, 113, 150);
		awaitStart();
		txUnionPay = next(TxUnionPay.class);
		awaitStart();
		// For type 113 the server's remark is the tn: a 14-digit time stamp, then the order id.
		tn = server.lastOrder().remark;
	}

	/** The backend gets saved cards for the tn, given as id, label, number; returns on the order page. */
	protected void openOrder(String orderId, String... cards) {
		startPlugin(orderId);
		// Cards come in triples; a count not divisible by three fails with an index error.
		for (int i = 0; i < cards.length; i += 3)
			backend.addCard(tn, cards[i], cards[i + 1], cards[i + 2]);
		plugin = next(PayActivityEx.class);
		awaitScreen("确认支付");
	}

	/** Saved card 招商银行 C1, PIN 123456, paid at the backend when settle; returns when paid on the result page. */
	protected void payWithSavedCard(String orderId, boolean settle) {
		openOrder(orderId, "C1", "招商银行 信用卡", "6225880112345678");
		click(root(), "确认支付");
		awaitScreen("银行卡密码");
		enterPin("123456");
		click(root(), "确认支付");
		if (settle) {
			await(() -> backend.settle(tn, true));
			awaitScreen("支付结果");
		}
	}

	/** The debit card opening form of a new order without saved cards. */
	protected void openOpeningForm(String orderId) {
		openOrder(orderId);
		click(root(), "确认支付");
		awaitScreen("借记卡");
		tap("借记卡");
		pickRow(1);
		awaitScreen("开通银联卡支付|卡号|姓名|证件类型|身份证|证件号码|手机号|验证码|获取验证码|同意");
	}

	/** The debit card opening form, filled up to the SMS code, which the backend then has sent. */
	protected void fillOpeningForm(String orderId) {
		openOpeningForm(orderId);
		type("卡号", "6222020200112233445");
		type("姓名", "张三");
		type("证件号码", "11010119900101123X");
		type("手机号", "13800138000");
		tap("获取验证码");
		// Waits until the busy dialog no longer says 请稍候, so the code request has finished.
		await(() -> !dialogText().contains("请稍候"));
	}

	protected View root() {
		return plugin.getWindow().getDecorView();
	}

	protected void awaitScreen(String part) {
		await(() -> screen(plugin).contains(part));
	}

	/** Taps the view around the text that takes the tap (panels, rows, tabs, titles). */
	protected void tap(String text) {
		View v = find(root(), text);
		// Climbs to the first ancestor with a click listener; if there is none, it walks off the
		// tree and throws.
		while (!v.hasOnClickListeners())
			v = (View) v.getParent();
		v.performClick();
		// Runs what the click posted to the main looper before the next step.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The field next to a form label: its text box, or the PIN widget's dots. */
	protected View field(String label) {
		// Assumes the label is child 0 and its field is child 1 of the same parent.
		return ((ViewGroup) find(root(), label).getParent()).getChildAt(1);
	}

	protected void type(String label, String text) {
		((EditText) field(label)).setText(text);
	}

	protected void enterPin(String pin) {
		field("银行卡密码").performClick();
		for (char c : (pin + "\u2713").toCharArray())
			click(root(), String.valueOf(c));
	}

	protected void pickRow(int position) {
		ListView list = (ListView) ((TabHost) plugin.findViewById(android.R.id.tabhost)).getCurrentView();
		list.performItemClick(null, position, position);
	}

	/** The last request of the command for this test's tn. */
	protected JSONObject request(String command) {
		// Both checks, so a request left from an earlier order with another tn is not taken.
		await(() -> backend.lastRequest(command) != null && tn.equals(backend.lastRequest(command).optString("tn")));
		return backend.lastRequest(command);
	}

	/** The plug-in's result, handed back to TxUnionPay as the system does. */
	protected void returnResult() {
		// Robolectric matches the starting intent to the request code TxUnionPay used.
		shadowOf(txUnionPay).receiveResult(plugin.getIntent(), shadowOf(plugin).getResultCode(), shadowOf(plugin).getResultIntent());
	}

	protected String payResult() {
		return shadowOf(plugin).getResultIntent().getStringExtra("pay_result");
	}

	// Depth-first in child order; the first match wins, and null comes back when nothing matches.
	protected static String textStartingWith(View v, String prefix) {
		if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(prefix))
			return ((TextView) v).getText().toString();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			String found = textStartingWith(((ViewGroup) v).getChildAt(i), prefix);
			if (found != null)
				return found;
		}
		return null;
	}
}
