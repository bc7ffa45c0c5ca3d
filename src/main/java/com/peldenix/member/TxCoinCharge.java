/*
 * Recharge page for the wallet. A typed or preset amount in yuan becomes a new order in TxPaySdk's
 * static fields. TxEntrance then opens to pay it, and this page finishes. Login is checked on
 * entry, because the recharge goes to the logged-in account.
 */
package com.peldenix.member;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.peldenix.base.TxBaseActivity;
import com.peldenix.base.TxPaySdk;
import com.peldenix.txipay.R;
import com.peldenix.txipay.TxEntrance;

/**
 * 天下钱包充值：选择或输入充值金额，再用其他支付方式支付充值订单
 */
public class TxCoinCharge extends TxBaseActivity {
	/**
	 * 充值金额输入框
	 */
	EditText amountInput = null;
	/**
	 * 充值金额（元）
	 */
	int pendingAmount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.txipay_coin_charge);
		amountInput = (EditText) findViewById(R.id.editTextChargeAmount);
		amountInput.addTextChangedListener(new AmountWatcher(this));
		findViewById(R.id.buttonChargeBack).setOnClickListener(new FinishClickListener(this));

		// 充值需要登录（充值到登录用户的账户）
		if (!TxPaySdk.checkLogin(this).equals("login")) {
			TxPaySdk.showConfirmDialog(this, "您尚未登录不能进行充值，是否现在登录？", "登录", "返回", "login");
		}
	}

	/**
	 * 选择预设充值金额（按钮的tag为金额）
	 */
	public void chooseAmount(View v) {
		// The button's tag must be set. setText fires the AmountWatcher just as typing would.
		amountInput.setText(v.getTag().toString());
	}

	/**
	 * 以充值订单进入支付方式选择（不含天下钱包），支付结束后由handlePayState恢复原订单
	 */
	public void submitCharge(View v) {
		if (amountInput.getText().length() == 0 || pendingAmount <= 0) {
			TxPaySdk.showMessageDialog(this, "请选择或输入充值金额！", null);
			return;
		}
		TxPaySdk.payFlag = true;
		// The amount is in yuan and the fees are in cents: 50 yuan gives totalPayFee and payPar of
		// 5000.
		TxPaySdk.totalPayFee = pendingAmount * 100;
		TxPaySdk.payPar = pendingAmount * 100;
		TxPaySdk.payNum = 1;
		TxPaySdk.subject = "天下钱包充值";
		// The order ID is the current time in milliseconds, as text.
		TxPaySdk.orderID = System.currentTimeMillis() + "";
		startActivity(new Intent(this, TxEntrance.class));
		finish();
	}
}
