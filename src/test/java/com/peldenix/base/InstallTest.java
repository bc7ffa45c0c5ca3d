/*
 * Covers a merchant pay type whose outside pay app the host lacks. The pay activity shows an
 * install prompt; on confirm it downloads an apk from the test server into TxPaySdk.dir + "apk/",
 * starts the package installer with a view intent and exits, which the harness surfaces as
 * ExitCalled. Server settings a test changes are put back in finally blocks, so later tests see
 * the defaults.
 */
package com.peldenix.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.peldenix.PayAppTest;
import com.peldenix.alipay.TxAliPay;
import com.peldenix.tenpay.TxTenPay;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class InstallTest extends PayAppTest {

	/** The merchant asks for an outside pay app that the host does not have. */
	private <T extends Activity> T startWithoutApp(int payType, Class<T> type) {
		startOrder("I" + payType, payType, 100);
		return next(type);
	}

	@Test
	public void confirmDownloadsAndStartsInstaller() throws Exception {
		// The bytes cycle through 0..255, so the comparison below catches reordered or cut-off
		// data, not just a wrong length.
		byte[] apk = new byte[5000];
		for (int i = 0; i < apk.length; i++)
			apk[i] = (byte) i;
		server.setApk("alipay.apk", apk);
		TxAliPay pay = startWithoutApp(101, TxAliPay.class);
		awaitDialog("需要您安装支付宝安全支付服务");
		// await never succeeds, so the only way out of this lambda is the app calling exit once
		// the download is done and the installer has started.
		assertThrows(ExitCalled.class, () -> {
			clickDialog("确定");
			await(() -> false);
		});
		Intent install = shadowOf(app).getNextStartedActivity();
		File file = new File(TxPaySdk.dir + "apk/", "alipay.apk");
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(file), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
		assertTrue(server.actions().contains("/downloads/apk/alipay.apk"));
		assertTrue(pay.isFinishing());
	}

	/** The server streams the file chunked, without its length. */
	@Test
	public void unsizedDownloadStartsInstaller() {
		server.setChunkedDownloads(true);
		try {
			startWithoutApp(102, TxTenPay.class);
			awaitDialog("需要您安装财付通安全支付服务");
			assertThrows(ExitCalled.class, () -> {
				clickDialog("确定");
				await(() -> false);
			});
		} finally {
			server.setChunkedDownloads(false);
		}
		assertTrue(shadowOf(app).getNextStartedActivity().getData().getPath().endsWith("/apk/tenpay.apk"));
	}

	@Test
	public void failedDownloadClosesLoading() {
		server.setApk("tenpay.apk", null); // the server answers 404
		try {
			startWithoutApp(102, TxTenPay.class);
			awaitDialog("需要您安装财付通安全支付服务");
			clickDialog("确定");
			// A failed download closes the loading dialog without exiting, and no installer is
			// started.
			await(() -> dialogText().isEmpty());
			assertNull(shadowOf(app).getNextStartedActivity());
		} finally {
			server.setApk("tenpay.apk", new byte[100]);
		}
	}

	@Test
	public void cancelFinishes() {
		TxTenPay pay = startWithoutApp(102, TxTenPay.class);
		awaitDialog("需要您安装财付通安全支付服务");
		// Cancel exits straight from the click, with no download to wait for.
		assertThrows(ExitCalled.class, () -> clickDialog("取消"));
		assertTrue(pay.isFinishing());
	}
}
