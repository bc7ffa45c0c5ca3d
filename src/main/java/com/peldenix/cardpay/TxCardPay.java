/*
 * Prepaid-card payment screen. onCreate scales sizes to the screen density, attaches the voice
 * touch listener to both inputs and builds one button per card type from TxPaySdk.pendingList.
 * showFaceValues builds face-value buttons for the chosen type and reads the required card number
 * and password lengths. gotoCharge checks the chosen type, face value and lengths, encrypts the
 * card details into TxPaySdk.cardInfo and asks for confirmation through payDialogHandler.
 * onActivityResult fills the fields from the camera screen (request 1) or from speech recognition
 * (request 2), and much of the state is shared through static fields of TxPaySdk.
 */
package com.peldenix.cardpay;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldenix.base.AesCipher;
import com.peldenix.base.AlertDialogBuilder;
import com.peldenix.base.TxBaseActivity;
import com.peldenix.base.TxPaySdk;
import com.peldenix.camera.TxCameraActivity;
import com.peldenix.txipay.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值卡支付页面
 * 
 */
public class TxCardPay extends TxBaseActivity {

	public static final String NO_VALUE = null;

	// 输入框右侧语音区域宽度
	protected static int edgeTouchWidth = 0;

	// 卡类按钮布局
	private LinearLayout cardSelectLayout = null;
	// 卡面值选择布局
	private LinearLayout moneySelectLayout = null;
	// 卡面值按钮布局
	private LinearLayout cardButtonsLayout = null;
	// 选择卡布局
	private LinearLayout chooseCardLayout = null;
	// 金额行布局
	private LinearLayout moneyLineLayout = null;
	// 卡类选择和卡面值选择布局
	private HorizontalScrollView cardMoneyScroll = null;
	// 金额显示框
	private TextView moneyText = null;
	// 卡号输入框
	EditText cardNoInput = null;
	// 卡密码输入框
	EditText cardPwdInput = null;
	// 用户选择的卡种类
	public int selectedTypeIndex = 0;
	// 卡面值按钮宽度
	private int moneyButtonWidth = 80;
	// 卡种类按钮宽度
	private int cardButtonWidth = 150;
	// 边距（方块大小）
	int padding = 5;
	// 各组件边距
	private int inputMargin = 108;

	/**
	 * Top and bottom margin of the password field, in dp until onCreate scales it to pixels.
	 */
	private int inputVerticalMargin = 50;
	// 卡种类按钮字体大小
	private int cardButtonTextSize = 17;
	// 确认支付按钮
	public Button payButton = null;

	// 用户输入的卡号
	public String cardNo = null;
	// 用户输入的卡密码
	public String cardPwd = null;
	// 用户选择的卡类型名称
	public String currentTypeName = "";

	private int innerPadding = 10;

	// 卡面值按钮基础ID
	int baseButtonId = 99999;

	final WeakPayHandler submitHandler = new WeakPayHandler(this, this);

	/**
	 * Index into TxPaySdk.pendingList whose face values showFaceValues displays.
	 */
	int currentCardPosition = 1;
	// 卡种类数量
	int cardTypeCount = 0;

	// 焦点所在的EditText，用于语音输入
	String focusField = "cardno";
	// 上次选择的卡种类的索引号
	private int lastCardIndex = 0;
	/**
	 * Required password and card number lengths; they stay 18 until showFaceValues reads them from
	 * the card type's feature JSON.
	 */
	private int pwdLength = 18;
	private int cardNoLength = 18;
	/**
	 * 语音输入
	 */
	private View.OnTouchListener fieldTouchListener = new CardInputTouchListener(this);
	/**
	 * Handed to the confirmation dialogs that gotoCharge opens.
	 */
	private Handler payDialogHandler = new PayResultHandler(this);

	/**
	 * 生成卡类型按钮
	 */
	private void populateCardTypes() {
		// cardPayType is reset to 0, meaning no type chosen, which camara and gotoCharge both
		// reject.
		cardTypeCount = TxPaySdk.pendingList.size();
		TxPaySdk.cardPayType = 0;
		for (int j = 0; j < cardTypeCount; j++) {
			Button btnCard = new Button(this);
			currentTypeName = ((ContentValues) TxPaySdk.pendingList.get(j)).get("type_name").toString();
			// With startupFlag set, each pass overwrites the type and index, so they end on the
			// last entry: three entries leave lastCardIndex at 2 and cardPayType at the id of
			// entry 2.
			if (TxPaySdk.startupFlag) {
				TxPaySdk.cardPayType = Integer.parseInt(((ContentValues) TxPaySdk.pendingList.get(j)).get("id").toString());
				lastCardIndex = j;
			}
			btnCard.setText(currentTypeName);
			btnCard.setTextSize(cardButtonTextSize);
			btnCard.setTextColor(Color.BLACK);
			btnCard.setBackgroundResource(R.drawable.txipay_btn_card_pay_normal);
			btnCard.setWidth(cardButtonWidth);
			btnCard.setHeight((int) (58 * TxPaySdk.screenDensity));
			btnCard.setId(j);
			btnCard.setOnClickListener(new CardSelectListener(this, btnCard));

			chooseCardLayout.addView(btnCard);
		}

		// 直接定位到上次选择的卡种的金额选择上
		if (TxPaySdk.payType == 103) {
			currentCardPosition = lastCardIndex;
			cardSelectLayout.setVisibility(View.GONE);
			cardMoneyScroll.setVisibility(View.VISIBLE);
			moneyLineLayout.setVisibility(View.GONE);
			showFaceValues();

		} else {
			// Otherwise the user picks a type first; startupFlag is cleared so later loads don't
			// preselect one.
			moneySelectLayout.setGravity(android.view.Gravity.CENTER);
			cardMoneyScroll.setVisibility(View.GONE);
			moneyLineLayout.setVisibility(View.VISIBLE);
			TxPaySdk.startupFlag = false;
		}
	}

	/**
	 * 显示加载框并在后台线程提交支付
	 */
	void submitPayment() {
		// The loading view is shown before PaySubmitTask starts on its own thread, off the UI
		// thread.
		TxPaySdk.showLoading(this, null);
		new Thread(new PaySubmitTask(this)).start();
	}

	/**
	 * 点击选择按钮链接到金额选择
	 */
	public final void showFaceValues() {
		cardMoneyScroll.setVisibility(View.VISIBLE);
		moneyLineLayout.setVisibility(View.GONE);
		// Rebuilt from scratch on each call, so switching card type replaces the old buttons.
		moneySelectLayout.removeAllViews();

		TxPaySdk.cardFeature = ((ContentValues) TxPaySdk.pendingList.get(currentCardPosition)).get("feature").toString();
		try {
			// Key "as" gives the card number length and "ps0" the password length; on a JSON error
			// the previous lengths stay in force.
			JSONObject feature = new JSONObject(TxPaySdk.cardFeature);
			cardNoLength = feature.getInt("as");
			pwdLength = feature.getInt("ps0");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// card_par is a comma-separated list of face values in yuan: "10,30,50" yields the buttons
		// "10元卡", "30元卡" and "50元卡".
		TxPaySdk.resultParts = ((ContentValues) TxPaySdk.pendingList.get(currentCardPosition)).get("card_par").toString().split("\\,");
		TxPaySdk.cardTypeName = ((ContentValues) TxPaySdk.pendingList.get(currentCardPosition)).get("type_name").toString();

		int partsLength = TxPaySdk.resultParts.length;

		cardButtonsLayout = new LinearLayout(this);
		cardButtonsLayout.setPadding(padding / 2, padding / 2, padding / 2, padding / 2);

		// 生成所有面值按钮
		for (int i = 0; i < partsLength; i++) {
			Button btnFace = new Button(this);
			TextView spaceText = new TextView(this);

			btnFace.setText(TxPaySdk.resultParts[i] + "元卡");
			btnFace.setTextColor(Color.BLACK);
			btnFace.setBackgroundResource(R.drawable.txipay_btn_white_normal);
			btnFace.setWidth(moneyButtonWidth);
			spaceText.setWidth(padding * 3);

			btnFace.setPadding(padding, padding, padding, padding);

			// Ids start at baseButtonId (99999), clear of the card-type ids 0..count-1, so the
			// third button gets 100001.
			btnFace.setId(baseButtonId + i);

			// parseInt throws NumberFormatException on a non-numeric part. Face values below the
			// amount due get NotEnoughPayListener instead of ConfirmAmountListener.
			int cardPrice = Integer.parseInt(TxPaySdk.resultParts[i]);
			if (cardPrice < TxPaySdk.centsToYuan(TxPaySdk.totalPayFee)) {
				btnFace.setOnClickListener(new NotEnoughPayListener(this));
			} else {
				btnFace.setOnClickListener(new ConfirmAmountListener(this, partsLength, btnFace));
			}

			cardButtonsLayout.addView(btnFace);
			cardButtonsLayout.addView(spaceText);
			cardButtonsLayout.setOrientation(LinearLayout.HORIZONTAL);

		}

		moneySelectLayout.addView(cardButtonsLayout);

		cardNoInput.setHint(TxPaySdk.cardTypeName + "卡号");
		cardPwdInput.setHint(TxPaySdk.cardTypeName + "密码");
	}

	/**
	 * 主体生命周期的方法 加载页面布局xml资源（全局变量赋值）
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.txipay_card_pay);
		// Cleared so that gotoCharge's face-value check fails until a value is chosen again.
		TxPaySdk.cardFaceValue = 0;
		// 转换尺寸到设备比例
		moneyButtonWidth = (int) (moneyButtonWidth * TxPaySdk.screenDensity);
		inputMargin = (int) (inputMargin * TxPaySdk.screenDensity);
		inputVerticalMargin = (int) (inputVerticalMargin * TxPaySdk.screenDensity);
		cardButtonWidth = (int) (cardButtonWidth * TxPaySdk.screenDensity);
		innerPadding = (int) (innerPadding * TxPaySdk.screenDensity);
		padding = (int) (padding * TxPaySdk.screenDensity);
		edgeTouchWidth = (int) (50 * TxPaySdk.screenDensity);
		// ==========================================================================================
		/* 生成主布局 */

		cardSelectLayout = (LinearLayout) findViewById(R.id.layoutCardSelect);
		moneySelectLayout = (LinearLayout) findViewById(R.id.layoutMoneySelect);
		chooseCardLayout = (LinearLayout) findViewById(R.id.layout_chooseCard);
		moneyLineLayout = (LinearLayout) findViewById(R.id.layoutMoneyLine);

		/**
		 * 卡类选择和卡面值选择父布局
		 */
		cardMoneyScroll = (HorizontalScrollView) findViewById(R.id.cardmoneyLayout);

		// 生成支付金额文本框
		moneyText = (TextView) findViewById(R.id.textViewMoney);
		moneyText.setText(Html.fromHtml("支付金额：<font color='#ff0000'><b>￥" + TxPaySdk.centsToYuan(TxPaySdk.totalPayFee) + "</b></font>元"));
		moneyText.setTextColor(Color.BLACK);

		// 生成账号输入框
		// EditText的左右插入边距

		cardNoInput = (EditText) findViewById(R.id.editTextCardNo);
		cardPwdInput = (EditText) findViewById(R.id.editTextCardPwd);
		RelativeLayout.LayoutParams editCardNoParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		// The left margin is inputMargin less 80 dp: at density 2, that is 216 - 160 = 56 px on
		// the left and 216 px on the right.
		editCardNoParams.setMargins((int) (inputMargin - 80 * TxPaySdk.screenDensity), 0, inputMargin, 0);
		cardNoInput.setLayoutParams(editCardNoParams);

		RelativeLayout.LayoutParams editCardPwdParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		editCardPwdParams.setMargins((int) (inputMargin - 80 * TxPaySdk.screenDensity), inputVerticalMargin, inputMargin, inputVerticalMargin);
		cardPwdInput.setLayoutParams(editCardPwdParams);
		// One listener serves both fields and tells them apart by view id.
		cardNoInput.setOnTouchListener(fieldTouchListener);
		cardPwdInput.setOnTouchListener(fieldTouchListener);
		// Must come after the findViewById calls, since it fills and toggles those layouts.
		populateCardTypes();
	}

	/**
	 * 打开拍照识别页面
	 * 
	 * @param v
	 */
	public void camara(View v) {
		if (TxPaySdk.cardPayType == 0) {
			TxPaySdk.showMessageDialog(this, "请先选择卡类型！", null);
			return;
		}
		// Request code 1 is matched in onActivityResult to fill both fields from the camera
		// result.
		Intent intent = new Intent(TxCardPay.this, TxCameraActivity.class);
		startActivityForResult(intent, 1);
	}

	/**
	 * 提交卡信息进行支付
	 * 
	 * @param v
	 */
	public void gotoCharge(View v) {
		cardNo = cardNoInput.getText().toString();
		cardPwd = cardPwdInput.getText().toString();
		if (TxPaySdk.cardPayType == 0) {
			TxPaySdk.showMessageDialog(this, "请先选择卡类型！", null);
			return;
		}
		// The chosen card type becomes the payment type used for submission.
		TxPaySdk.payType = TxPaySdk.cardPayType;
		boolean cardFaceCheck = false;
		// The chosen face value must equal one of the current type's parts; after onCreate it is
		// 0, so a value must be picked first.
		for (int i = 0; i < TxPaySdk.resultParts.length; i++) {
			if (TxPaySdk.cardFaceValue == Integer.parseInt(TxPaySdk.resultParts[i])) {
				cardFaceCheck = true;
			}
		}
		if (!cardFaceCheck) {
			TxPaySdk.showMessageDialog(this, "请先选择支付卡面值！", null);
			return;
		}
		/**
		 * 检查卡号和密码长度
		 */
		if (cardNo.length() == cardNoLength && cardPwd.length() == pwdLength) {

			// The number and password must have exactly the lengths read in showFaceValues. They
			// are joined with "|", encrypted through AesCipher with the MD5 of TxPaySdk.cipherKey
			// and the IV below, and hex-encoded into TxPaySdk.cardInfo. Any failure aborts with a
			// message.
			String cardStr = cardNo + "|" + cardPwd;

			try {
				// 加密卡号和密码
				String key = TxPaySdk.md5(TxPaySdk.cipherKey);
				String iv = "CHANGE_ME_IV_016";
				AesCipher cipher = new AesCipher(key, iv);
				TxPaySdk.cardInfo = TxPaySdk.bytesToHex(cipher.encrypt(cardStr));

			} catch (Exception e) {
				e.printStackTrace();
				TxPaySdk.showMessageDialog(this, "卡号密码加密失败，请重新输入", null);
				return;
			}

			// The remainder is in cents: a 50-yuan card against a fee of 3000 cents leaves 5000 -
			// 3000 = 2000, and the dialog says that part goes to the balance. A result of zero or
			// less shows the plain confirmation.
			TxPaySdk.cardRemainder = TxPaySdk.cardFaceValue * 100 - TxPaySdk.totalPayFee;
			if (TxPaySdk.cardRemainder > 0) {
				TxPaySdk.showPayDialog("yue", this, "温馨提示", "总共需扣除" + TxPaySdk.cardFaceValue + "元，其中：\n" + "购买产品价格为:" + TxPaySdk.centsToYuan(TxPaySdk.totalPayFee) + "元," + " 剩下的"
						+ TxPaySdk.centsToYuan(TxPaySdk.cardRemainder) + "元将存到手机余额账户（如果您已登录星河宝账号，余额将存到您的账户里）。\n"
						+ "注意：请确保您的卡面值与你所选面值一致，以免造成不必要的资金纠纷。\n是否确定支付？", "确定支付", "取消返回", payDialogHandler);

			} else {

				TxPaySdk.showPayDialog("yue", this, "温馨提示", "总共需扣除" + TxPaySdk.cardFaceValue + "元，用于购买产品" + TxPaySdk.subject + "价格为:" + TxPaySdk.centsToYuan(TxPaySdk.totalPayFee)
						+ "元。是否确定支付？", "确定支付", "取消返回", payDialogHandler);

			}

		} else {
			TxPaySdk.showMessageDialog(this, "卡号密码长度不对！请重新输入", null);
		}
		return;
	}

	// 用户完成拍照后，可以拍照，也可以返回
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1) {
			try {
				// When the camera screen returns no Intent, data is null; the resulting
				// NullPointerException is caught and a toast is shown.
				String strCardNo = data.getStringExtra("strCardNo");
				String strCardPwd = data.getStringExtra("strCardPwd");

				cardNoInput.setText(strCardNo);
				cardPwdInput.setText(strCardPwd);
			} catch (Exception e) {
				TxPaySdk.showToast(this, "用户退出一拍即冲");
				e.printStackTrace();
			}
		} else if (requestCode == 2) {
			if (resultCode == RESULT_OK) {
				// For request code 2, only the ASCII digits and Latin letters of each result are
				// kept, so "123 45-6" becomes "123456". The first result that leaves any
				// characters is used; if none does, the first raw result is used.
				ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				String userSay = "";
				for (int i = 0; i < results.size(); i++) {
					String[] tokens = results.get(i).toString().replaceAll("\\s+", "").replaceAll("[^\\da-zA-Z]", " ").split("\\s+");
					for (int j = 0; j < tokens.length; j++) {
						userSay += tokens[j].toString();
					}
					if (!userSay.trim().equals("")) {
						break;
					}
				}
				if (userSay.trim().equals("")) {
					userSay = results.get(0).toString();
				}
				// focusField was set by CardInputTouchListener when the voice strip was touched.
				if (focusField.equals("cardno")) {
					cardNoInput.setText(userSay);
				} else {
					cardPwdInput.setText(userSay);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 服务暂停
	 * 
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {

		super.onPause();

	}

	/**
	 * 开启语音识别
	 * 
	 * @return
	 */
	protected final boolean startVoiceInput() {
		// Speech input starts only if some installed activity handles ACTION_RECOGNIZE_SPEECH;
		// otherwise a dialog offers to install one.
		PackageManager packageManager = getPackageManager();
		List<ResolveInfo> activities = packageManager.queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
		if (activities.size() != 0) {
			Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
			intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "请说话，我识别");
			startActivityForResult(intent, 2);
		} else {
			AlertDialogBuilder dialog = new AlertDialogBuilder(this);
			dialog.setMessage("需要在线安装google语音搜索才能进行此操作！\n\n是否安装？");
			dialog.setTitle("提示");
			dialog.setPositiveButton("确认", new DownloadApkListener(this));
			dialog.setNegativeButton("取消", new DismissDialogListener(this));
			dialog.create().show();
		}

		return false;
	}

	/**
	 * 配置屏幕横竖屏模式
	 * 
	 * @param newConfig
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// 检测屏幕的方向：纵向或横向
		TxPaySdk.logDebug("--Main--", "onConfigurationChanged");
		// Only logs; both orientations fall through to the superclass.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// 当前为横屏， 在此处添加额外的处理代码
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			// 当前为竖屏， 在此处添加额外的处理代码
		}
		super.onConfigurationChanged(newConfig);
	}

}
