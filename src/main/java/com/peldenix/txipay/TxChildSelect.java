/*
 * Shows one button per entry in TxPaySdk.pendingList, which PayTypeLoader fills before this screen
 * opens, and starts the payment screen for the tapped entry. Each button carries its list index
 * through ChildSelectClickListener back to selectPayType. That method copies the entry's id and
 * name into TxPaySdk and picks the target activity by id.
 */
package com.peldenix.txipay;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import com.peldenix.alipay.TxAliPay;
import com.peldenix.base.TxBaseActivity;
import com.peldenix.base.TxPaySdk;
import com.peldenix.tenpay.TxTenPay;
import com.peldenix.unionpay.TxUnionPay;
import com.peldenix.wap.TxBrowser;

public class TxChildSelect extends TxBaseActivity {	
	
	private LinearLayout btnLayout = null;
	
	/**
	 * Padding and width are in density-independent units and are scaled to pixels in onCreate.
	 */
	private int btnPadding = 15;
	
	private int btnWidth = 150;
	
	/**
	 * Text size is not scaled, because setTextSize already takes scaled pixels by default.
	 */
	private int btnTextSize = 18;
	
	/**
	 * Static reference, set to the newest instance in onCreate.
	 */
	public static Activity instance = null;

	// 当调用参数改变时，系统自动请求执行当前activity的此方法
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		int orientation = newConfig.orientation;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		instance = this;

		setContentView(R.layout.txipay_wap_select);

		// Example: at density 2.0, padding 15 becomes 30 px and width 150 becomes 300 px.
		btnPadding = (int) (btnPadding * TxPaySdk.screenDensity);
		btnWidth = (int) (btnWidth * TxPaySdk.screenDensity);

		btnLayout = (LinearLayout) findViewById(R.id.layoutBtn);

		for (int i = 0; i < TxPaySdk.pendingList.size(); i++) {
			Button payTypeButton = new Button(this);			
			payTypeButton.setBackgroundResource(R.drawable.txipay_table_all);
			payTypeButton.setText(((ContentValues) TxPaySdk.pendingList.get(i)).get("type_name").toString());
			payTypeButton.setTextSize(btnTextSize);
			payTypeButton.setPadding(btnPadding, btnPadding, btnPadding, btnPadding);
			payTypeButton.setOnClickListener(new ChildSelectClickListener(this, i));
			payTypeButton.setWidth(btnWidth);

			// An empty button with no background and btnPadding height acts as a vertical gap
			// after each real button.
			Button imageButton = new Button(this);
			imageButton.setHeight(btnPadding);
			imageButton.setBackgroundDrawable(null);

			btnLayout.addView(payTypeButton);
			btnLayout.addView(imageButton);
		}
	}

	public final void selectPayType(int k) {
		// k must be a valid index into pendingList. The id is parsed as an int, so a non-numeric
		// id throws here.
		TxPaySdk.payType = Integer.parseInt(((ContentValues) TxPaySdk.pendingList.get(k)).get("id").toString());
		TxPaySdk.payTypeName = ((ContentValues) TxPaySdk.pendingList.get(k)).get("type_name").toString();
		
		TxPaySdk.browserMode = 0;
		Intent intent = null;
		
		// Only 101, 102, 113 and 114 to 116 have screens here; any other id shows a toast and
		// stays on this screen.
		switch (TxPaySdk.payType) {
		case 114:
		case 115:
		case 116:
			intent = new Intent(TxChildSelect.this, TxBrowser.class);
			break;
		case 113:
			intent = new Intent(TxChildSelect.this, TxUnionPay.class);
			break;
		case 101:
			intent = new Intent(TxChildSelect.this, TxAliPay.class);
			break;
		case 102:
			intent = new Intent(TxChildSelect.this, TxTenPay.class);
			break;
		default:
			break;
		}
		
		if (intent != null) {
			startActivity(intent);
		} else {
			TxPaySdk.showToast(TxChildSelect.this, "\u6b64\u652f\u4ed8\u65b9\u5f0f\u8981\u5347\u7ea7\u540e\u624d\u53ef\u4f7f\u7528\uff01");
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
}
