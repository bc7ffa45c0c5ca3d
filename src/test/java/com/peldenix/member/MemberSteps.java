package com.peldenix.member;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TabHost;

import com.peldenix.PayAppTest;
import com.peldenix.txipay.R;
import com.peldenix.txipay.TxEntrance;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Steps a user takes through the member screens; the tab host's content is started as the system would start it. */
abstract class MemberSteps extends PayAppTest {
	static View root(Activity a) {
		return a.getWindow().getDecorView();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Clicks the button, expects a message dialog with that text and closes it. */
	static void refused(Activity a, String button, String message) {
		click(root(a), button);
		awaitDialog(message);
		clickDialog("确定");
	}

	TxEntrance menu(String order, int price) {
		TxEntrance e = startOrder(order, 0, price);
		await(() -> screen(e).contains("快捷支付"));
		return e;
	}

	/** The member tabs the app opened: picks a tab (Robolectric's TabHost keeps tab labels without their click) and starts its page. */
	ActivityController<TxMember> tab(String name) {
		// The app has opened the member tabs; their host is read from that screen.
		TabHost tabs = next(TxMemberTab.class).tabHost;
		tabs.setCurrentTabByTag(name);
		// Robolectric does not start tab content, so the tab's intent is started as its own
		// activity.
		Intent page = shadowOf(shadowOf(tabs).getCurrentTabSpec()).getContentAsIntent();
		return Robolectric.buildActivity(TxMember.class, page).setup();
	}

	TxMember login(String account, String password) {
		TxMember m = tab("会员登录").get();
		type(m, R.id.editTextUid, account);
		type(m, R.id.editTextPwd, password);
		click(root(m), "登录");
		// A successful login finishes the page.
		await(m::isFinishing);
		return m;
	}

	/** Logs in from the button that opens the member tabs; the member tabs then close and hand back to the caller. */
	void signIn(Activity from, String button, String account, String password) {
		click(root(from), button);
		login(account, password);
		// The caller gets the tabs' close with a canceled code and must still show the login.
		shadowOf(from).receiveResult(new Intent(from, TxMemberTab.class), Activity.RESULT_CANCELED, null);
	}

	String storedLogin() {
		// An empty string means no login is stored.
		return app.getSharedPreferences("SHARED_USER", 0).getString("userInfoTest", "");
	}
}
