/*
 * Full-window WebView activity for web payment. In browserMode 0 it builds the order fields from
 * TxPaySdk, signs them like the other requests and POSTs them to the wap URL chosen by payMode; in
 * any other mode it loads the url extra from the launching Intent. Its chrome and web clients
 * share pageFinished with it to drive the loading indicator and keep redirects in the WebView.
 * Back asks for confirmation in mode 0 and walks page history otherwise.
 */
package com.peldenix.wap;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.peldenix.base.TxBaseActivity;
import com.peldenix.base.TxPaySdk;
import com.peldenix.txipay.R;

import java.util.LinkedHashMap;

import org.apache.http.util.EncodingUtils;

public class TxBrowser extends TxBaseActivity {
	private WebView webView;
	private Handler handler = new Handler();
	private String url = null;
	private String postData = null;
	/**
	 * Starts true so the first progress callback shows the loading indicator; BrowserChromeClient
	 * flips it on each load.
	 */
	protected boolean pageFinished = true;

	@SuppressWarnings("unused")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.txipay_browser_pay);
		WindowManager.LayoutParams attr = getWindow().getAttributes();

		attr.height = TxPaySdk.screenHeight;
		attr.width = TxPaySdk.screenWidth;

		getWindow().setAttributes(attr);
		webView = (WebView) findViewById(R.id.webview);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true); // 设置WebView是否使用Javascript
		settings.setSupportZoom(false);

		if (TxPaySdk.browserMode == 0) {
			LinkedHashMap<String, String> payParams = new LinkedHashMap<String, String>();
			payParams.put("mch_id", TxPaySdk.mchID);
			payParams.put("app_id", TxPaySdk.appID);
			payParams.put("user_id", TxPaySdk.userId);
			payParams.put("account", TxPaySdk.userAccount);
			payParams.put("serial", TxPaySdk.deviceId);
			payParams.put("order_id", TxPaySdk.orderID);
			payParams.put("subject", TxPaySdk.subject);
			payParams.put("price", TxPaySdk.payPar + "");
			payParams.put("quantity", TxPaySdk.payNum + "");
			payParams.put("total_fee", TxPaySdk.totalPayFee + "");
			payParams.put("pay_type", TxPaySdk.payType + "");
			payParams.put("notify_url", TxPaySdk.notifyUrl);
			payParams.put("remark", TxPaySdk.remark);
			// The hash covers every field put so far, in insertion order; sign is then appended,
			// so postData carries the fields plus their signature.
			String signStr = TxPaySdk.buildQueryString(payParams)
					+ "||tx_key=" + TxPaySdk.txKey;
			String sign = TxPaySdk.md5(signStr);
			payParams.put("sign", sign);

			// payMode indexes serverWappayUrl, so it must lie within that array's bounds.
			url = TxPaySdk.serverWappayUrl[TxPaySdk.payMode];
			this.postData = TxPaySdk.buildQueryString(payParams);
			TxPaySdk.logDebug("网页支付地址", url);
			webView.postUrl(url, EncodingUtils.getBytes(this.postData, "BASE64"));
		} else {
			Intent intent = getIntent();
			Bundle bundle = intent.getExtras();
			// Outside mode 0 the Intent must carry extras with a url string, since getExtras is
			// used without a check.
			String data = bundle.getString("url");
			webView.loadUrl(data);
		}
		webView.addJavascriptInterface(new JsBridge(this), "txipay");
		webView.setWebViewClient(new BrowserWebViewClient(this));
		webView.setWebChromeClient(new BrowserChromeClient(this));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (TxPaySdk.browserMode == 0) {
				TxPaySdk.showConfirmDialog(this, "是否确定退出" + TxPaySdk.payTypeName
						+ "支付？", "确定", "返回", "finish");
				// super is skipped, so back does not close the activity here; the dialog's finish
				// action does that.
				return false;
			} else {
				if (webView.canGoBack()) {
					webView.goBack();
					return true;
				}
			}
		}
		// Other keys, and back with no page history left, get the default Activity handling.
		return super.onKeyDown(keyCode, event);
	}
}
