/*
 * Pays an order from the wallet balance. onCreate builds the views and the pay-password dialog,
 * then calls fetchBalance. fetchBalance refreshes the login state and, if logged in, loads the
 * balance on a background thread. onResume draws the account, the balance and the button set from
 * TxPaySdk's static fields. coinPay compares the balance with the order total, both in cents, and
 * either asks for the password or offers a recharge.
 */
package com.peldenix.member;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.peldenix.base.TxBaseActivity;
import com.peldenix.base.TxPaySdk;
import com.peldenix.txipay.R;

/**
 * 天下钱包余额支付（payType 100）
 * 未登录：显示登录按钮；余额足够：输入支付密码支付；余额不足：提示充值
 */
public class TxCoinPay extends TxBaseActivity {
	/**
	 * 支付密码对话框
	 */
	Dialog payDialog = null;
	/**
	 * 订单添加结果（PayController回调）
	 */
	final Handler uiHandler = new PayResultHandler(this);
	/**
	 * 余额获取和支付密码校验结果
	 */
	final Handler balanceCallback = new WeakPayHandler(this);

	private TextView accountView = null;
	private TextView balanceView = null;
	private TextView orderMoneyView = null;
	private Button loginButton = null;
	private Button payButton = null;
	private Button refreshButton = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.txipay_coin_pay);
		accountView = (TextView) findViewById(R.id.textCoinAccount);
		balanceView = (TextView) findViewById(R.id.textCoinBalance);
		orderMoneyView = (TextView) findViewById(R.id.textCoinOrderMoney);
		loginButton = (Button) findViewById(R.id.buttonCoinLogin);
		payButton = (Button) findViewById(R.id.buttonCoinPay);
		refreshButton = (Button) findViewById(R.id.buttonCoinRefresh);
		loginButton.setOnClickListener(new LoginForPayClickListener(this));

		// The dialog is built once and reused for every coinPay. The listener holds the input
		// view, so it reads whatever was typed at confirm time.
		payDialog = new Dialog(this);
		payDialog.setTitle("天下钱包支付");
		payDialog.setContentView(R.layout.txipay_coin_paypwd);
		EditText payPwdInput = (EditText) payDialog.findViewById(R.id.editTextCoinPayPwd);
		payDialog.findViewById(R.id.buttonCoinPayConfirm).setOnClickListener(new PayPasswordClickListener(this, payPwdInput));
		payDialog.findViewById(R.id.buttonCoinPayCancel).setOnClickListener(new DismissDialogListener(this));

		// The fetch is asynchronous, so the onResume that follows draws the balance TxPaySdk held
		// before the fetch finished.
		fetchBalance();
	}

	/**
	 * 登录界面返回（resultCode总是0），重新读取登录信息和余额
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Runs for every returned activity, whatever the request or result code, and before super.
		fetchBalance();
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 已登录时在后台获取余额，结果由balanceCallback刷新显示
	 */
	private void fetchBalance() {
		// The return value is ignored. The check below reads TxPaySdk.userId, which must not be
		// null; an empty id skips the fetch.
		TxPaySdk.checkLogin(this);
		if (!TxPaySdk.userId.equals("")) {
			TxPaySdk.showLoading(this, null);
			new Thread(new BalanceFetchTask(this)).start();
		}
	}

	/**
	 * 刷新账号和余额显示
	 */
	@Override
	public void onResume() {
		super.onResume();
		// centsToYuan converts the stored cent amounts for display.
		orderMoneyView.setText("支付金额：￥" + TxPaySdk.centsToYuan(TxPaySdk.totalPayFee) + "元");
		// An empty userId shows only the login button. Otherwise the pay and refresh buttons show
		// in its place.
		if (TxPaySdk.userId.equals("")) {
			accountView.setText("账号：未登录");
			balanceView.setText("余额：-");
			loginButton.setVisibility(View.VISIBLE);
			payButton.setVisibility(View.GONE);
			refreshButton.setVisibility(View.GONE);
		} else {
			accountView.setText("账号：" + TxPaySdk.userAccount);
			balanceView.setText("余额：￥" + TxPaySdk.centsToYuan(TxPaySdk.userBalance) + "元");
			loginButton.setVisibility(View.GONE);
			payButton.setVisibility(View.VISIBLE);
			refreshButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 支付：余额足够时输入支付密码，不足时提示充值
	 */
	public void coinPay(View v) {
		// Equal counts as enough. With a balance of 1000 and a total of 1000, the dialog opens;
		// with 999 and 1000, the recharge prompt appears.
		if (TxPaySdk.userBalance >= TxPaySdk.totalPayFee) {
			payDialog.show();
		} else {
			// The prompt is tagged "chargetxCoin", and PayRouteHandler is passed to showPayDialog
			// with it.
			TxPaySdk.showPayDialog("chargetxCoin", this, "提示", "您的天下钱包余额不足（余额" + TxPaySdk.centsToYuan(TxPaySdk.userBalance) + "元，需支付"
					+ TxPaySdk.centsToYuan(TxPaySdk.totalPayFee) + "元），是否立即充值？", "充值", "取消", new PayRouteHandler(this));
		}
	}

	/**
	 * 刷新余额
	 */
	public void refreshBalance(View v) {
		fetchBalance();
	}
}
