/*
 * Exercises the member screens opened from the entrance: registration, and login with a stored
 * copy that survives a new host start. It also covers refused logins, the account page's balance
 * refresh and logout, login and pay password changes, and return from the policy page. Each form
 * rule is checked by breaking one field at a time after the earlier fields pass, so the tests also
 * fix the order in which messages come. Login state is read from TxPaySdk's static user fields and
 * from the login stored in shared preferences.
 */
package com.peldenix.member;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.widget.CheckBox;

import com.peldenix.base.TxPaySdk;
import com.peldenix.txipay.R;
import com.peldenix.txipay.TxEntrance;
import com.peldenix.wap.TxBrowser;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class MemberTest extends MemberSteps {
	/**
	 * Fills a register form that passes every local check; the order id includes the account, so
	 * each form gets its own order.
	 */
	TxMember regForm(String account) {
		TxEntrance e = menu("R" + account, 100);
		click(root(e), "会员登录");
		TxMember m = tab("免费注册").get();
		type(m, R.id.editTextUid, account);
		type(m, R.id.editTextPwd, "secret1");
		type(m, R.id.editTextPwdConfirm, "secret1");
		type(m, R.id.editTextUserName, "Bob");
		type(m, R.id.editTextUserPaypwd, "paypass88");
		type(m, R.id.editTextUserPaypwdcf, "paypass88");
		((CheckBox) m.findViewById(R.id.checkboxPolicy)).setChecked(true);
		return m;
	}

	@Test
	public void registerCreatesAccountAndLogsIn() {
		TxMember m = regForm("bob001");
		click(root(m), "注册");
		awaitDialog("恭喜您，注册成功");
		assertTrue(m.isFinishing());
		// Registering also logs in: the static user fields and the stored login are set at once.
		assertEquals(0, server.balance("bob001"));
		assertEquals("bob001", TxPaySdk.userAccount);
		assertEquals("Bob", TxPaySdk.userNickname);
		assertFalse(storedLogin().isEmpty());
	}

	@Test
	public void registerFormRulesEachHaveTheirMessage() {
		// taken01 already exists, so once every local check passes, the server's duplicate refusal
		// is the last message.
		server.addAccount("taken01", "secret1", "Taken", "paypass88", 0);
		TxMember m = regForm("1abcdef");
		// The account starts with a digit, so the account rule fails first.
		refused(m, "注册", "账号格式不对！长度是6-24位。以字母开头");
		type(m, R.id.editTextUid, "taken01");
		type(m, R.id.editTextPwd, "12345");
		refused(m, "注册", "密码格式不对！长度是6-20位的任意字符。");
		type(m, R.id.editTextPwd, "secret2");
		refused(m, "注册", "两次密码输入不一致");
		type(m, R.id.editTextPwdConfirm, "secret2");
		type(m, R.id.editTextUserPaypwd, "pay4567");
		refused(m, "注册", "支付密码格式不对！长度是8-20位的任意字符");
		type(m, R.id.editTextUserPaypwd, "paypass89");
		refused(m, "注册", "两次支付密码输入不一致");
		type(m, R.id.editTextUserPaypwdcf, "paypass89");
		// A one-character nickname is refused; two characters are accepted.
		type(m, R.id.editTextUserName, "B");
		refused(m, "注册", "用户昵称格式有误");
		type(m, R.id.editTextUserName, "Bo");
		((CheckBox) m.findViewById(R.id.checkboxPolicy)).setChecked(false);
		refused(m, "注册", "请先阅读并同意相关服务条款");
		((CheckBox) m.findViewById(R.id.checkboxPolicy)).setChecked(true);
		refused(m, "注册", "账号已存在，若暂无账号请先免费注册");
		// No refusal leaves a logged-in user behind.
		assertEquals("", TxPaySdk.userAccount);
	}

	@Test
	public void loginIsStoredAndRestoredOnNextStart() throws Exception {
		server.addAccount("carol01", "secret1", "Carol", "paypass88", 1234);
		TxEntrance e = menu("L1", 100);
		signIn(e, "会员登录", "carol01", "secret1");
		// A balance of 1234 cents is shown as 12.34 yuan.
		assertTrue(screen(e), screen(e).contains("carol01|余额：|￥12.34元"));
		// The stored login is non-empty yet does not hold the account name as plain text.
		assertFalse(storedLogin(), storedLogin().isEmpty() || storedLogin().contains("carol01"));
		startHost(); // a new start of the app: the static state is fresh, the stored login stays
		TxEntrance again = menu("L2", 100);
		assertTrue(screen(again), screen(again).contains("carol01|余额：|￥12.34元"));
		assertEquals("Carol", TxPaySdk.userNickname);
	}

	@Test
	public void loginRefusesBadInputWrongPasswordAndFrozenAccount() {
		server.addAccount("dan001", "secret1", "Dan", "paypass88", 0);
		// Status 0 marks the account frozen, which is only reported once account and password
		// pass.
		server.setAccountStatus("dan001", 0);
		click(root(menu("L3", 100)), "会员登录");
		TxMember m = tab("会员登录").get();
		type(m, R.id.editTextUid, "dan");
		refused(m, "登录", "账号格式不对！");
		type(m, R.id.editTextUid, "dan001");
		type(m, R.id.editTextPwd, "12345");
		refused(m, "登录", "密码格式不对！");
		type(m, R.id.editTextPwd, "secret9");
		refused(m, "登录", "密码错误，若暂无账号请先免费注册");
		// A wrong password clears the password field.
		assertEquals("", m.pwdInput.getText().toString());
		type(m, R.id.editTextPwd, "secret1");
		refused(m, "登录", "您的账号已被冻结，不能进行支付操作！");
		assertEquals("", TxPaySdk.userId);
		assertEquals("", storedLogin());
	}

	@Test
	public void accountInfoRefreshesAndLogsOut() {
		server.addAccount("dave01", "secret1", "Dave", "paypass88", 1234);
		TxEntrance e = menu("I1", 100);
		signIn(e, "会员登录", "dave01", "secret1");
		click(root(e), "会员登录");
		TxMember m = tab("账号信息").get();
		assertTrue(screen(m), screen(m).contains("dave01|昵称：|Dave|余额：|12.34 元|状态：|正常"));
		server.setAccountStatus("dave01", 0);
		click(root(m), "刷新余额");
		await(() -> screen(m).contains("已冻结"));
		// The refresh reaches the server, whose last logged action is get_balance.
		assertEquals("get_balance", server.actions().get(server.actions().size() - 1));
		click(root(m), "退出登录");
		awaitDialog("注销成功");
		assertEquals("", storedLogin());
		// Returning to the entrance from the member tabs redraws it as logged out.
		shadowOf(e).receiveResult(new Intent(e, TxMemberTab.class), 0, null);
		assertTrue(screen(e), screen(e).contains("未登录"));
	}

	/**
	 * Creates the account, logs in from the entrance and opens the password tab.
	 */
	TxMember passwordPage(String account) {
		server.addAccount(account, "secret1", "Eve", "paypass88", 0);
		TxEntrance e = menu("P" + account, 100);
		signIn(e, "会员登录", account, "secret1");
		click(root(e), "会员登录");
		return tab("修改密码").get();
	}

	@Test
	public void loginPasswordChangeLogsOutAndAsksToLogInAgain() {
		TxMember m = passwordPage("eve001");
		click(root(m), "修改登录密码");
		type(m, R.id.editTextNowPwd, "secret1");
		type(m, R.id.editTextPwd, "secret2");
		type(m, R.id.editTextPwdConfirm, "secret2");
		click(root(m), "确认修改");
		awaitDialog("登录密码修改成功！请使用新密码登录");
		// The new password reaches the server as new_password; the app then logs out and clears
		// the stored login.
		assertEquals("secret2", server.lastRequest("user_updatePwd").get("new_password"));
		assertEquals("", TxPaySdk.userAccount);
		assertEquals("", storedLogin());
		clickDialog("确定");
		// After the dialog, the member tabs open again and their login page shows the login form.
		TxMember again = tab("会员登录").get();
		assertTrue(screen(again), screen(again).contains("登录"));
	}

	@Test
	public void passwordChangeRules() {
		TxMember m = passwordPage("eve002");
		click(root(m), "修改登录密码");
		type(m, R.id.editTextNowPwd, "12345");
		refused(m, "确认修改", "您输入的当前密码格式不对！");
		type(m, R.id.editTextNowPwd, "secret9");
		type(m, R.id.editTextPwd, "12345");
		refused(m, "确认修改", "您要设置的密码格式不对！");
		type(m, R.id.editTextPwd, "secret2");
		refused(m, "确认修改", "两次支付密码输入不一致");
		type(m, R.id.editTextPwdConfirm, "secret9");
		type(m, R.id.editTextPwd, "secret9");
		// A new password equal to the current one is refused locally, before the server checks the
		// current password.
		refused(m, "确认修改", "你要设置的新密码不能和当前密码一样");
		type(m, R.id.editTextPwd, "secret2");
		type(m, R.id.editTextPwdConfirm, "secret2");
		refused(m, "确认修改", "原登录密码错误");
		// A wrong current password clears its field but keeps the user logged in.
		assertEquals("", m.nowPwdInput.getText().toString());
		assertEquals("eve002", TxPaySdk.userAccount);
		// Back returns to the choice between the two password changes.
		click(root(m), "返回");
		click(root(m), "修改支付密码");
		type(m, R.id.editTextNowPwd, "paypass");
		refused(m, "确认修改", "您输入的当前支付密码格式不对！长度是8-20位");
		type(m, R.id.editTextNowPwd, "paypass88");
		type(m, R.id.editTextPwd, "paypas9");
		refused(m, "确认修改", "您要设置的支付密码格式不对！长度是8-20位");
		type(m, R.id.editTextPwd, "paypass99");
		type(m, R.id.editTextPwdConfirm, "paypass99");
		click(root(m), "确认修改");
		awaitDialog("支付密码修改成功！请牢记您的支付密码！");
		// A pay password change keeps the login, unlike the login password change.
		assertEquals("eve002", TxPaySdk.userAccount);
	}

	@Test
	public void returningFromPolicyPageKeepsRegisterPage() {
		click(root(menu("T1", 100)), "会员登录");
		ActivityController<TxMember> page = tab("免费注册");
		TxMember m = page.get();
		// A touch down on the policy text opens the in-app browser at the server's registration
		// policy page.
		m.policyView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		Intent policy = shadowOf(app).getNextStartedActivity();
		assertEquals(TxBrowser.class.getName(), policy.getComponent().getClassName());
		assertEquals(server.url() + "/policy/reg", policy.getStringExtra("url"));
		// Cycling the page through stop and restart must leave the register form in place.
		page.pause().stop().restart().start().resume();
		assertTrue(screen(m), screen(m).contains("注册"));
	}
}
