/*
 * Receives the outcome posted by RecognizeRunnable. Code 1 carries a map with the card number and
 * password, while -1 and -2 carry a message text. A shown result offers a dialog whose positive
 * button returns the stored values and whose negative button restarts the camera. The three saved
 * card images are then deleted.
 */
package com.peldenix.camera;

import android.os.Handler;
import android.os.Message;

import com.peldenix.base.AlertDialogBuilder;
import com.peldenix.base.TxPaySdk;

import java.io.File;
import java.util.LinkedHashMap;

/**
 * 处理识别结果
 *
 */
final class RecognizeResultHandler extends Handler {
	/** 引用Activity*/
	final TxCameraActivity activity;
	/** 连续上传失败后的重试次数*/
	private int retries = 0;
	
	RecognizeResultHandler(TxCameraActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		// Loading is closed first because startRecognition shows it again on a retry.
		TxPaySdk.dismissLoading();
		// Code -2 means an upload threw an exception; recognition is then restarted at most twice,
		// after that the failure is shown like any other result.
		if (msg.what == -2 && retries++ < 2) {
			activity.startRecognition();
		} else {
			// Any shown result resets the counter, so a later run of failures gets its two
			// restarts again.
			retries = 0;
			String okText, cancelText, msgText;
			okText = "不拍了";
			cancelText = "再来一次";
			if (msg.what == 1) {
				LinkedHashMap<String, String> cardInfo = (LinkedHashMap<String, String>) msg.obj;
				String cardNo = cardInfo.get("cardNo").toString();
				String cardPwd = cardInfo.get("cardPwd").toString();
				TxPaySdk.recognizedCardNo = cardNo;
				TxPaySdk.recognizedCardPwd = cardPwd;
				// 提示用户
				msgText = "卡号：" + cardNo + "\n密码：" + cardPwd;
				okText = "识别完成";
				cancelText = "再拍一次";
			} else {
				// For -1 and -2 the object is the text to show.
				msgText = msg.obj.toString();
			}

			AlertDialogBuilder builder = new AlertDialogBuilder(activity);
			activity.dialog = builder.setTitle("").setMessage(msgText)
					.setPositiveButton(okText, new CardPayClickListener(this))
					.setNegativeButton(cancelText, new RetryClickListener(this)).create();
			activity.dialog.show();

			// 删除所有图片
			for (int i = 0; i <= 2; i++) {
				String path = activity.getFilesDir() + "/card/" + TxPaySdk.cardImageNames[i];
				File file = new File(path);
				TxPaySdk.deleteRecursively(activity, file);
			}
		}

	}
}
