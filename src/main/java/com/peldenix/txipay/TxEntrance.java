/*
 * Entry activity of the pay flow. It reads order parameters from the launching intent, or builds a
 * signed sample order when sdkInitialized is set, and stores them in TxPaySdk. It then derives
 * keys and checks the caller's sign before starting PayInitTask on a worker thread. Worker tasks
 * such as PayTypeLoader post codes to the handler field, which either calls initViews to draw the
 * order details and a grid of pay-type buttons from selectedItems, or routes straight to a payment
 * screen. Button taps go through PayTypeClickListener, and onActivityResult redraws the grid when
 * the user may choose a type.
 */
package com.peldenix.txipay;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.peldenix.base.AesCipher;
import com.peldenix.base.TxBaseActivity;
import com.peldenix.base.TxPaySdk;
import com.peldenix.member.TxCoinCharge;
import com.peldenix.member.TxMemberTab;

import java.net.URLDecoder;
import java.util.LinkedHashMap;

public class TxEntrance extends TxBaseActivity {
	
	public static Activity instance = null;
	private TextView accountView = null;
	private TextView balanceView = null;
	private TextView orderMoneyView = null;
	private TextView orderSubjectView = null;
	private TextView orderNoView = null;
	private TextView orderPriceView = null;
	private TextView orderRemarkView = null;
	
	private LinearLayout balanceLayout = null;
	private LinearLayout infoDetailLayout = null;
	private LinearLayout orderDetailTopLayout = null;
	private LinearLayout userInfoLayout = null;
	private Button detailButton = null;
	private TableLayout payTypeTable = null;
	
	/**
	 * Merchant sign from the bundle; it is joined with the token id and signKey to recompute the
	 * value compared with sign.
	 */
	String mchSign = "";
	private String sign = "";
	/**
	 * Sizes are in dp and are scaled to pixels once in onCreate; baseWidth stays unscaled and is
	 * multiplied by density where it is used.
	 */
	private int buttonWidth = 128;
	private int buttonPadding = 10;
	private int sidePadding = 10;
	private int detailPadding = 3;
	private int topPaddingV = 15;
	private int topPaddingH = 10;
	private float baseWidth = 160;
	
	/**
	 * Created with the activity on the main thread, so messages posted by worker threads run UI
	 * code there.
	 */
	Handler handler = new EntranceHandler(this);
	
	final void loadData() {
		// An empty account shows a fixed text instead of the account name.
		if (!TxPaySdk.userAccount.equals(""))
			accountView.setText(TxPaySdk.userAccount);
		else
			accountView.setText("\u672a\u767b\u5f55");
		// Balance and amounts are formatted by centsToYuan before display. The order total is
		// wrapped in an HTML font tag so Html.fromHtml colours it red.
		String str = "\uffe5" + TxPaySdk.centsToYuan(TxPaySdk.userBalance) + "\u5143";
		balanceView.setText(str);
		orderMoneyView.setText(Html.fromHtml("\u8ba2\u5355\u91d1\u989d:<font color=\"red\">\uffe5"
				+ TxPaySdk.centsToYuan(TxPaySdk.totalPayFee) + "\u5143</font>"));
		orderSubjectView.setText("\u5546\u3000\u54c1:" + TxPaySdk.subject);
		orderNoView.setText("\u8ba2\u5355\u53f7:" + TxPaySdk.orderID);
		orderPriceView.setText("\u6570\u91cf:" + TxPaySdk.payNum + "\u4ef6\u3000\u5355\u4ef7:" + TxPaySdk.centsToYuan(TxPaySdk.payPar) + "\u5143");
		orderRemarkView.setText("\u5907\u6ce8:" + TxPaySdk.remark);
		
		// When payFlag is set, entries whose id value equals the string 100 are removed from
		// selectedItems, so the grid leaves them out.
		if (TxPaySdk.payFlag) {// 充值时去掉id为100的支付方式
			for (int ck = 0; ck < TxPaySdk.selectedItems.size(); ck++) {
				if (((ContentValues) TxPaySdk.selectedItems.get(ck)).get("id").equals("100")) {
					TxPaySdk.selectedItems.remove(ck);
				}
			}
		}
		
		// The table is emptied first because loadData runs again on each initViews call, such as
		// after onActivityResult.
		payTypeTable.removeAllViews();

		// Columns per row is the number of whole buttons that fit across the screen. Example:
		// width 720 px with button 256 px and padding 20 px at density 2 gives 720 / 276 = 2
		// columns. xPadding then splits the leftover 720 - 512 - 40 = 168 px into 6 gaps of 28 px.
		int numPerRow = TxPaySdk.screenWidth / (buttonWidth + buttonPadding);
		int xPadding = (int) (
				(TxPaySdk.screenWidth - buttonWidth * numPerRow - 20 * TxPaySdk.screenDensity) / ((numPerRow + 1) * 2));

		TableRow tbr = null;

		for (int ff = 0; ff < TxPaySdk.selectedItems.size(); ff++) {
			Button payTypeButton = new Button(this);
			TextView leftPadding = new TextView(this);
			TextView rightPadding = new TextView(this);
			
			// Every numPerRow-th item starts a new row with no left gap; the other items get
			// xPadding on both sides.
			if (ff % numPerRow == 0) {
				tbr = new TableRow(getApplicationContext());
				leftPadding.setWidth(0);
			} else
				leftPadding.setWidth(xPadding);
			payTypeButton.setWidth(buttonWidth);
			rightPadding.setWidth(xPadding);

			payTypeButton.setBackgroundResource(R.drawable.txipay_btn_gray);
			payTypeButton.setOnClickListener(new PayTypeClickListener(this,
					ff));
			payTypeButton.setPadding(buttonPadding, buttonPadding,
					buttonPadding, buttonPadding);

			payTypeButton.setText(((ContentValues) TxPaySdk.selectedItems.get(ff)).get("type_name").toString());
            
			tbr.addView(leftPadding);
			tbr.addView(payTypeButton);
			tbr.addView(rightPadding);
            
			tbr.setPadding(buttonPadding / 2, buttonPadding / 2, buttonPadding / 2, buttonPadding / 2);

			// A row is added to the table when it is created. Later buttons still land in it
			// because tbr keeps pointing at that row.
			if (ff % numPerRow == 0) {
				payTypeTable.addView(tbr);
			}
		}
	}

	/**
	 * Must run after setContentView with the main layout, since it looks up its views there; it
	 * ends by filling them through loadData.
	 */
	final void initViews() {
		payTypeTable = (TableLayout) findViewById(R.id.layoutSelectPaytype);
		accountView = (TextView) findViewById(R.id.textViewAccount);
		balanceView = (TextView) findViewById(R.id.textViewBalance);
		orderMoneyView = (TextView) findViewById(R.id.textViewOrderMoney);
		orderSubjectView = (TextView) findViewById(R.id.textViewOrderSubject);
		orderNoView = (TextView) findViewById(R.id.textViewOrderNo);
		orderPriceView = (TextView) findViewById(R.id.textViewOrderPrice);
		orderRemarkView = (TextView) findViewById(R.id.textViewOrderRemark);
		balanceLayout = (LinearLayout) findViewById(R.id.layoutBalance);		
		infoDetailLayout = (LinearLayout) findViewById(R.id.layoutInfoDetail);
		orderDetailTopLayout = (LinearLayout) findViewById(R.id.layoutOrderDetailTop);
		userInfoLayout = (LinearLayout) findViewById(R.id.layoutUserInfo);
		detailButton = (Button) findViewById(R.id.buttonShowDetail);
		
		orderDetailTopLayout.setPadding(topPaddingH, topPaddingV, topPaddingH, topPaddingV);
		detailButton.setPadding(sidePadding, detailPadding, sidePadding, detailPadding);

		// In landscape, baseWidth dp is first taken off the screen width, and what remains after
		// both side paddings is split equally between the user and balance boxes. Example: in
		// portrait, width 720 px with paddings of 20 and 20 at density 2 gives (720 - 80) / 2 =
		// 320 px each.
		if (TxPaySdk.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			int newWidth = (int) (TxPaySdk.screenWidth - baseWidth * TxPaySdk.screenDensity - (sidePadding + topPaddingH) * 2) / 2;			
			
			// The current params are copied so their other values stay, and only the width is
			// replaced.
			LinearLayout.LayoutParams lpUser = new LinearLayout.LayoutParams(userInfoLayout.getLayoutParams());
			lpUser.width = newWidth;
			userInfoLayout.setLayoutParams(lpUser);
			LinearLayout.LayoutParams lpBalance = new LinearLayout.LayoutParams(balanceLayout.getLayoutParams());
			lpBalance.width = newWidth;
			balanceLayout.setLayoutParams(lpBalance);
		} else {
			int newWidth = (int) ((TxPaySdk.screenWidth - (sidePadding + topPaddingH) * 2) / 2);
			
			LinearLayout.LayoutParams lpUser = new LinearLayout.LayoutParams(userInfoLayout.getLayoutParams());
			lpUser.width = newWidth;
			userInfoLayout.setLayoutParams(lpUser);
			LinearLayout.LayoutParams lpBalance = new LinearLayout.LayoutParams(balanceLayout.getLayoutParams());
			lpBalance.width = newWidth;
			balanceLayout.setLayoutParams(lpBalance);
		}

		loadData();
	}

	public void gotoCharge(View v) {
		// Request code 9999 marks the coin charge screen and 9998 the member login screen.
		// onActivityResult redraws for any code when the user may choose.
		Intent redpack_charge = new Intent(this, TxCoinCharge.class);
		startActivityForResult(redpack_charge, 9999);
	}	
	
	public void gotoMember(View v) {
		Intent member = new Intent(this, TxMemberTab.class).putExtra("type", "login");
		startActivityForResult(member, 9998);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Views are rebuilt so the shown data is read again from TxPaySdk after the child screen
		// returns.
		if (TxPaySdk.choosePayType)
			initViews();
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	// 当调用参数改变时，系统自动请求执行当前activity的此方法
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		int orientation = newConfig.orientation;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;

		TxPaySdk.collectDeviceInfo(this);

		TxPaySdk.submitFlag = false;

		// Density scaling happens here once per instance, so the sizes are never scaled twice.
		buttonWidth = (int) (buttonWidth * TxPaySdk.screenDensity);
		buttonPadding = (int) (buttonPadding * TxPaySdk.screenDensity);
		sidePadding = (int) (sidePadding * TxPaySdk.screenDensity);
		detailPadding = (int) (detailPadding * TxPaySdk.screenDensity);
		topPaddingV = (int) (topPaddingV * TxPaySdk.screenDensity);
		topPaddingH = (int) (topPaddingH * TxPaySdk.screenDensity);

		// In recharge mode, after a payment has started, or with caching off, the screen is drawn
		// at once from the current TxPaySdk state. This skips the intent reading and the sign
		// check below.
		if (TxPaySdk.payFlag || TxPaySdk.payStarted || !TxPaySdk.enableCache) {
			TxPaySdk.enableCache = false;
			setContentView(R.layout.txipay_main);
			initViews();
			return;
		}
		
		Bundle bundle = null;
		// Without sdkInitialized the order comes from the launching intent's extras; with it, a
		// sample order is built and signed locally.
		if (!TxPaySdk.sdkInitialized) {
			Intent intent = getIntent();			
			bundle = intent.getExtras();
		} else {
			//这里供测试,参数可以自由定制
			bundle = new Bundle();
			String orderid = System.currentTimeMillis() + "";
			
			bundle.putString("mchContext", "com.example.testsdk");//应用的包名
			bundle.putString("mchID", "10000000");//商户id
			bundle.putString("appID", "10000");//商户应用id
			bundle.putString("orderID", orderid);//订单号
			bundle.putString("subject", "test");//商品名称
			bundle.putString("payNum", "1");//商品数量
			bundle.putString("payPar", "1");//商品单价
			bundle.putString("totalPayFee", "1");//订单总金额
			bundle.putString("payType", "100");//某种支付方式
			bundle.putString("remark", "\u8c03\u8bd5");//订单备注
			
			bundle.putString("notify", TxPaySdk.serverBaseUrls[1] + "/mch/notify/testnotify");//测试notify地址
			bundle.putString("mode", 1+"");
			bundle.putString("oldVersion", "N");
			//生成mchSign
			String mchSignData = "context="+getPackageName()+"&mode="+bundle.getString("mchContext")
				+"&mch_id="+bundle.getString("mchID")+"&app_id="+bundle.getString("appID")+"&order_id="+bundle.getString("orderID")
				+"&subject="+bundle.getString("subject")+"&price="+bundle.getString("payPar")+"&quantity="+bundle.getString("payNum")
				+"&total_fee="+bundle.getString("totalPayFee")+"&pay_type="+"0"+"&remark="+bundle.getString("remark")
				+"&notify_url="+bundle.getString("notify")+"||mch_key="+"MCH_KEY_PLACEHOLDER"
				+"&app_key="+"APP_KEY_PLACEHOLDER";
			bundle.putString("mchSign", TxPaySdk.md5(mchSignData));
		}
		
		// Subject, remark and notify arrive URL-encoded and are decoded here. URLDecoder.decode
		// throws on null, so the caller must supply all three.
		LinkedHashMap<String, String> linkData = new LinkedHashMap<String, String>();
		linkData.put("mchContext", bundle.getString("mchContext"));
		linkData.put("mchID", bundle.getString("mchID"));
		linkData.put("appID", bundle.getString("appID"));
		linkData.put("orderID", bundle.getString("orderID"));
		linkData.put("subject", URLDecoder.decode(bundle.getString("subject")));
		linkData.put("payNum", bundle.getString("payNum"));
		linkData.put("payPar", bundle.getString("payPar"));
		linkData.put("totalPayFee", bundle.getString("totalPayFee"));
		linkData.put("payType", bundle.getString("payType"));
		linkData.put("remark", URLDecoder.decode(bundle.getString("remark")));
		linkData.put("notify", URLDecoder.decode(bundle.getString("notify")));
		linkData.put("mode", bundle.getString("mode"));		
		linkData.put("oldVersion", bundle.getString("oldVersion"));
		
		TxPaySdk.initPayParams(linkData);
		TxPaySdk.tokenId = bundle.getString("tokenID");
		
		// If payType is non-zero after initPayParams, choosePayType is turned off, so
		// EntranceHandler routes directly instead of drawing the grid.
		if (TxPaySdk.payType != 0) {
			TxPaySdk.choosePayType = false;
		}
		
		mchSign = bundle.getString("mchSign");
		sign = bundle.getString("sign");
		// bundle.getInt returns 0 when screen is absent, and 0 is landscape in ActivityInfo; the
		// value goes straight to setRequestedOrientation.
		TxPaySdk.screenOrientation = bundle.getInt("screen");
		// payMode indexes the per-mode arrays used here and below.
		TxPaySdk.serverBaseUrl = TxPaySdk.serverBaseUrls[TxPaySdk.payMode];

		setRequestedOrientation(TxPaySdk.screenOrientation);

		TxPaySdk.logDebug("TxMain", bundle.toString());

		// txKey, which PayTypeLoader later appends to the string it signs, is decrypted with an
		// AES key derived from the mode's entry. A decryption failure only prints the trace and
		// leaves txKey as it was.
		TxPaySdk.cipherKey = TxPaySdk.deriveSignKey(TxPaySdk.contactEmails[TxPaySdk.payMode]);
		try {
			AesCipher putAes = new AesCipher(
					TxPaySdk.md5(TxPaySdk.cipherKey), "5366127117216635");
			String getDataStr = new String(putAes
					.decrypt(TxPaySdk.ipServer[TxPaySdk.payMode])).trim();
			TxPaySdk.txKey = getDataStr;
		} catch (Exception e) {
			e.printStackTrace();
		}
		TxPaySdk.signKey = TxPaySdk.deriveSignKey(TxPaySdk.sdkClassFiles[TxPaySdk.payMode]);

		TxPaySdk.checkLogin(this);

		// Two checks guard the start. md5 of mchSign plus the token id and signKey must equal
		// sign, and the token id must equal md5 of app_id and order_id; sdkInitialized bypasses
		// both.
		String sv = mchSign + "&token_id=" + TxPaySdk.tokenId + "||"
				+ TxPaySdk.signKey;
		String findSign = "app_id=" + TxPaySdk.appID + "&order_id="
				+ TxPaySdk.orderID;
		String verify = TxPaySdk.md5(sv);
		String checkSign = TxPaySdk.md5(findSign);

		if ((verify.equals(sign) && TxPaySdk.tokenId.equals(checkSign))
				|| TxPaySdk.sdkInitialized) {
			TxPaySdk.showLoading(this, null);
			Thread paySignThread = new Thread(new PayInitTask(this));
			paySignThread.start();
		} else {
			TxPaySdk.showMessageDialog(this, "\u975e\u6cd5\u8c03\u7528", "notifymch");
		}
		// Cleared so any later creation of this activity takes the early path at the top of
		// onCreate.
		TxPaySdk.enableCache = false;
	}

	@Override
	protected void onDestroy() {
		// Closes any loading dialog so it does not outlive the activity.
		TxPaySdk.dismissLoading();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press asks for confirmation instead of finishing; repeated events from a
		// held key go to the default handler.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			confirmExit();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Toggles the order detail block. The arrow drawables need explicit bounds because
	 * setCompoundDrawables draws with the bounds already set, unlike the WithIntrinsicBounds
	 * variant.
	 */
	public void showDetail(View v) {
		Resources res = getResources();
        Drawable collaspe = res.getDrawable(R.drawable.txipay_ico_arrow3);
        Drawable expand = res.getDrawable(R.drawable.txipay_ico_arrow4);
        collaspe.setBounds(0, 0, collaspe.getMinimumWidth(), collaspe.getMinimumHeight());
        expand.setBounds(0, 0, expand.getMinimumWidth(), expand.getMinimumHeight());
        
		if (infoDetailLayout.getVisibility() == View.VISIBLE) {
			detailButton.setText("\u67e5\u770b\u8ba2\u5355\u8be6\u60c5");
			detailButton.setCompoundDrawables(null, null, collaspe, null);
			infoDetailLayout.setVisibility(View.GONE);
		} else {
			detailButton.setText("\u5173\u95ed\u8ba2\u5355\u8be6\u60c5");
			detailButton.setCompoundDrawables(null, null, expand, null);
			infoDetailLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The question text differs by payFlag, and the last argument is the exit action tag.
	 */
	private void confirmExit() {
		TxPaySdk.showConfirmDialog(this, "\u786e\u5b9a\u9000\u51fa"
						+ ((TxPaySdk.payFlag) ? "\u8d26\u6237\u5145\u503c\uff1f" : "\u672c\u6b21\u652f\u4ed8\uff1f"), "\u786e\u5b9a",
				"\u53d6\u6d88", "exit");
	}

	@Override
	public void txipay_return(View v) {
		confirmExit();
	}
}
