/*
 * Shows the fixed service agreement, with the HTML-stripped link text as its title. The
 * constructor sets the page type, then builds the header and content on the layouts that
 * PayViewBase provides. onResponse does nothing, because this page makes no requests.
 */
package com.unionpay.mpay.views;

import android.content.Context;
import android.text.Html;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.unionpay.mpay.global.ScreenConstants;
import com.unionpay.mpay.languages.LocaleStrings;
import com.unionpay.mpay.widgets.TitleWidget;

import org.json.JSONObject;

/**
 * Agreement page (type 7), opened from the agreement links of RulesView and EntrustView. Back
 * returns to the page that opened it.
 */
public final class AgreementView extends PayViewBase {
	/**
	 * The paragraphs are separated by blank lines inside a single TextView.
	 */
	private static final String AGREEMENT_TEXT = "一、本协议是您与支付服务提供方之间就使用银联卡支付服务所订立的协议。您勾选“同意”并继续支付，即表示您已阅读并接受本协议的全部内容。\n\n"
			+ "二、您应保证所填写的银行卡号、有效期、安全码、手机号码、身份信息等均真实、准确，并为本人所有或已获得持卡人授权。\n\n"
			+ "三、短信验证码和银行卡密码仅限本人使用，请勿告知他人。因您泄露上述信息造成的损失，由您自行承担。\n\n"
			+ "四、开通银联卡支付后，您可在付款时直接使用已绑定的银行卡，也可在“我的银行卡”中随时删除。\n\n"
			+ "五、交易结果以发卡银行的处理结果为准。如对交易有疑问，请联系商户或发卡银行。\n\n"
			+ "六、我们将依法保护您的个人信息，仅在完成支付所必需的范围内使用。";

	public AgreementView(Context context) {
		super(context);
		layoutStage = 7;
		// These run after super returns, so headerLayout and contentLayout must already exist when
		// the PayViewBase constructor finishes.
		initHeader();
		initContent();
	}

	@Override
	protected final void initHeader() {
		super.initHeader();
		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -2);
		// Html.fromHtml(...).toString() drops the <u> underline, leaving the plain bracketed
		// title.
		TitleWidget title = new TitleWidget(getContext(), Html.fromHtml(LocaleStrings.current.agreementLinkText).toString());
		// -1 is RelativeLayout.TRUE, which turns the centring rule on.
		params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
		headerLayout.addView(title, params);
	}

	@Override
	protected final void initContent() {
		super.initContent();
		TextView text = new TextView(context);
		text.setText(AGREEMENT_TEXT);
		// The size is in sp, the default unit of setTextSize.
		text.setTextSize(16);
		text.setTextColor(0xff333333);
		text.setPadding(ScreenConstants.padding, ScreenConstants.padding, ScreenConstants.padding, ScreenConstants.padding);
		contentLayout.addView(text, new RelativeLayout.LayoutParams(-1, -2));
	}

	/**
	 * This page sends no request.
	 */
	@Override
	public final void onResponse(JSONObject data) {
	}
}
