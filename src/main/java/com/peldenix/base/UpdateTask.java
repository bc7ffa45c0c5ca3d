/*
 * Downloads one file over HTTP GET into TxPaySdk.dir + "apk/" under apkName, as a Runnable for a
 * worker thread. It reports to TxPaySdk.uiHandler: message 1 with the file name when done, or -1
 * with a text on a non-200 reply or any exception.
 */
package com.peldenix.base;

import android.app.Activity;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

final class UpdateTask implements Runnable {
	
	private final String url;
	private final Activity activity;
	private final String apkName;
	
	UpdateTask(String url,Activity activity,String apkName){
		this.url=url;
		this.activity=activity;
		this.apkName=apkName;
	}
	
	@Override
	public void run() {
		HttpURLConnection connection=null;
		InputStream inputStream;
		FileOutputStream outputStream = null;
		File apkFile;
		int length=0, downloadSize=0, symbol;
		byte[] buffer = new byte[1024];
		Message message;
		
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			if (connection == null) TxPaySdk.showToast(activity,"下载出现问题，请检查您的存储卡是否可用！");

			connection.setRequestMethod("GET");
			connection.setDoInput(true);
			connection.connect();
			// Any other reply, such as 404, sends -1 with the response message.
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				length = connection.getContentLength();
				inputStream = connection.getInputStream();

				// file设置
				File mFolder = new File(TxPaySdk.dir);
				// mkdir makes one level only, so the parent of TxPaySdk.dir must exist.
				if (!mFolder.exists())
					mFolder.mkdir();
				String tmpDir = TxPaySdk.dir + "apk/";
				File tmp = new File(tmpDir);
				if (!tmp.exists())
					tmp.mkdir();
				apkFile = new File(tmpDir, apkName);
				outputStream = new FileOutputStream(apkFile);

				while ((symbol = inputStream.read(buffer)) != -1) {
					downloadSize += symbol;
					outputStream.write(buffer, 0, symbol);
					// Example: with a length of 2048 and full 1024-byte reads, downloadSize
					// reaches 2048 on the second read and message 1 goes out.
					synchronized(this) {
						if (downloadSize == length) {
							message = new Message();
							message.what = 1;
							message.obj = apkName;
							TxPaySdk.uiHandler.sendMessage(message);
						}
					}
				}
				
				outputStream.flush();
				outputStream.close();
				inputStream.close();
				// 无文件长度（如分块传输）时读完即完成
				if (length == -1) {
					message = TxPaySdk.uiHandler.obtainMessage(1, apkName);
					TxPaySdk.uiHandler.sendMessage(message);
				}
			} else {
				message = TxPaySdk.uiHandler.obtainMessage(-1, connection.getResponseMessage());
				TxPaySdk.uiHandler.sendMessage(message);
			}
		} catch (Exception e) {
			e.printStackTrace();
			message = TxPaySdk.uiHandler.obtainMessage(-1, e.getMessage());
			TxPaySdk.uiHandler.sendMessage(message);
		} finally {
			try {
				// Closes the file on both the success and the error path.
				if (outputStream != null) outputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Releases the connection even when the download fails.
			if (connection != null) connection.disconnect();
		}
	}

}
