/*
 * Checks two ways into the in-app browser screen under Robolectric: a web bank payment whose page
 * comes from the test server through a real HTTP post, and the registration policy link, whose
 * page history the test drives by hand. The shadow below routes the browser's post to the server.
 * The tests use PayAppTest's helpers and its server field to see what the app sent.
 */
package com.peldenix.wap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.peldenix.PayAppTest;
import com.peldenix.member.TxMember;
import com.peldenix.member.TxMemberTab;
import com.peldenix.txipay.R;
import com.peldenix.txipay.TxChildSelect;
import com.peldenix.txipay.TxEntrance;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

@Config(shadows = BrowserTest.PostingWebView.class)
public class BrowserTest extends PayAppTest {

	/** The host's part: the WebView's network posts to the server and shows the page it returns. */
	@Implements(WebView.class)
	public static class PostingWebView extends ShadowWebView {
		/**
		 * Posts the body over a real connection and hands the reply, read as UTF-8, to
		 * loadDataWithBaseURL with the posted URL as base. The test reads it back through
		 * getLastLoadDataWithBaseURL. An IOException from the connection goes to the caller.
		 */
		@Implementation
		protected void postUrl(String url, byte[] body) throws IOException {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			c.setDoOutput(true);
			c.getOutputStream().write(body);
			loadDataWithBaseURL(url, new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8), "text/html", "utf-8", null);
		}
	}

	/**
	 * Sends only a key-down, straight to the activity's onKeyDown, so the activity's own back
	 * handling runs.
	 */
	private static void back(Activity a) {
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void webPayShowsServerPageAndBackReturnsAbandoned() {
		startOrder("W1001", 12, 150);
		TxChildSelect list = next(TxChildSelect.class);
		click(list.getWindow().getDecorView(), "网银支付");
		TxBrowser browser = next(TxBrowser.class);
		String page = shadowOf((WebView) browser.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
		// The amount 150 must show as "1.50元" on the returned page.
		assertTrue(page, page.contains("<h3>网银支付</h3>") && page.contains("W1001") && page.contains("1.50元"));
		assertEquals("114", server.lastRequest("/mch/api/wappay").get("pay_type"));
		// The page has no line breaks, so the greedy pattern keeps only the digits in the cell
		// with id "id". Those digits must be the order the server just added.
		assertEquals(server.lastOrder().id, page.replaceAll(".*<td id=\"id\">(\\d+)<.*", "$1"));
		click(browser.getWindow().getDecorView(), "返回");
		assertTrue(browser.isFinishing());
		// Leaving with the 返回 button finishes the screen without asking first.
		assertEquals("", dialogText());
		click(list.getWindow().getDecorView(), "网银支付");
		browser = next(TxBrowser.class);
		back(browser);
		awaitDialog("是否确定退出网银支付支付？");
		// getIntExtra's default of 99 makes a missing code fail the assertion below.
		Intent callback = exitWithResult(() -> clickDialog("确定"));
		assertEquals(0, callback.getIntExtra("code", 99));
		assertEquals("用户放弃支付（未支付）", callback.getStringExtra("message"));
	}

	@Test
	public void registerPolicyLinkOpensPolicyPage() {
		TxEntrance entrance = startOrder("W1002", 0, 100);
		await(() -> screen(entrance).contains("快捷支付"));
		click(entrance.getWindow().getDecorView(), "会员登录");
		// The member screen is only checked by its intent and is not launched. The test builds its
		// register tab itself with type "reg".
		assertEquals(TxMemberTab.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// its register tab, as the tab host starts it
		TxMember register = Robolectric.buildActivity(TxMember.class, new Intent(app, TxMember.class).putExtra("type", "reg")).setup().get();
		register.findViewById(R.id.textUserPolicy).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		TxBrowser browser = next(TxBrowser.class);
		WebView web = browser.findViewById(R.id.webview);
		String policy = server.url() + "/policy/reg";
		assertEquals(policy, shadowOf(web).getLastLoadedUrl());
		// a link in the page; the engine keeps the page history
		shadowOf(web).pushEntryToHistory(policy);
		// The app's client must load the link itself, as the next assertion checks.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, policy + "?page=2");
		assertEquals(policy + "?page=2", shadowOf(web).getLastLoadedUrl());
		shadowOf(web).pushEntryToHistory(policy + "?page=2");
		back(browser);
		// The first back key returns to the previous page and keeps the browser open. The second
		// one finishes it.
		assertEquals(policy, web.getUrl());
		assertFalse(browser.isFinishing());
		back(browser);
		assertTrue(browser.isFinishing());
	}
}
