/*
 * Background job that uploads the cropped number image and then the password image to the server
 * URL chosen by TxPaySdk.payMode. It posts the outcome to the activity's result handler. The
 * password image is sent only when the number came back non-empty.
 */
package com.peldenix.camera;

import android.os.Message;

import com.peldenix.base.TxPaySdk;

import java.util.LinkedHashMap;

/**
 * 提交到服务端进行验证
 * 上传图片同步
 *
 */
final class RecognizeRunnable implements Runnable {
	/** 引用Activity*/
	final TxCameraActivity activity;
	
	RecognizeRunnable(TxCameraActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		Message message = null;
		// 发送图片进行识别
		try {
			String cardNoImage = activity.getFilesDir() + "/card/" + TxPaySdk.cardImageNames[1];
			String cardPwdImage = activity.getFilesDir() + "/card/" + TxPaySdk.cardImageNames[2];
			String resultNo = "", resultPwd = "";
			resultNo = TxPaySdk.uploadImage(TxPaySdk.serverImageUrl[TxPaySdk.payMode], cardNoImage).trim();
			if (!resultNo.isEmpty()) {
				resultPwd = TxPaySdk.uploadImage(TxPaySdk.serverImageUrl[TxPaySdk.payMode], cardPwdImage).trim();
			}

			// Following that rule, both empty means the number read failed and gives -1; any
			// non-empty number gives 1, even with an empty password.
			if (resultNo.isEmpty() && resultPwd.isEmpty()) {
				message = activity.resultHandler.obtainMessage(-1, "图片照得太模糊了，再来一次？");

			} else {
				LinkedHashMap<String, String> cardInfo = new LinkedHashMap<String, String>();
				cardInfo.put("cardNo", resultNo);
				cardInfo.put("cardPwd", resultPwd);
				message = activity.resultHandler.obtainMessage(1, cardInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// 图片解析失败
			message = activity.resultHandler.obtainMessage(-2, "图片识别失败，重试！");
		}

		activity.resultHandler.sendMessage(message);
	}
}
