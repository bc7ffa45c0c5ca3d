// Stand-in for the merchant app that starts the pay app: it builds the signed order Intent that a
// merchant hands to com.peldenix.txipay.TxEntrance and reports the running task as the merchant's,
// the host's part that Robolectric leaves to the caller.
package merchant;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.peldenix.base.TxPaySdk;
import com.peldenix.txipay.TxEntrance;

import java.util.Collections;

public final class Merchant {
	public static final String PACKAGE = "com.example.merchant";
	public static final String MCH_ID = "10000001", APP_ID = "20001", MCH_KEY = "merchant-key", APP_KEY = "app-key";
	public static final String NOTIFY = "http://merchant.example/notify";

	// The order Intent of a merchant call; mode 0 test, 1 production; payType 0 lets the user choose.
	public static Intent order(Context context, String orderId, String subject, int payNum, int payPar, int payType, String remark, int mode) {
		int totalFee = payNum * payPar;
		String mchSign = TxPaySdk.md5("context=" + PACKAGE + "&mode=" + mode + "&mch_id=" + MCH_ID + "&app_id=" + APP_ID
				+ "&order_id=" + orderId + "&subject=" + subject + "&price=" + payPar + "&quantity=" + payNum
				+ "&total_fee=" + totalFee + "&pay_type=" + payType + "&remark=" + remark + "&notify_url=" + NOTIFY
				+ "||mch_key=" + MCH_KEY + "&app_key=" + APP_KEY);
		String tokenId = TxPaySdk.md5("app_id=" + APP_ID + "&order_id=" + orderId);
		String signKey = TxPaySdk.deriveSignKey(TxPaySdk.sdkClassFiles[mode]);
		return new Intent(context, TxEntrance.class)
				.putExtra("mchContext", PACKAGE).putExtra("mchID", MCH_ID).putExtra("appID", APP_ID)
				.putExtra("orderID", orderId).putExtra("subject", subject).putExtra("payNum", payNum + "")
				.putExtra("payPar", payPar + "").putExtra("totalPayFee", totalFee + "").putExtra("payType", payType + "")
				.putExtra("remark", remark).putExtra("notify", NOTIFY).putExtra("mode", mode + "")
				.putExtra("oldVersion", "N").putExtra("tokenID", tokenId).putExtra("mchSign", mchSign)
				.putExtra("sign", TxPaySdk.md5(mchSign + "&token_id=" + tokenId + "||" + signKey))
				.putExtra("screen", 1);
	}

	// The merchant's task runs the pay app's screens on top of its own.
	public static void reportTask(Context context) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.baseActivity = new ComponentName(PACKAGE, PACKAGE + ".MainActivity");
		task.topActivity = new ComponentName(context.getPackageName(), TxEntrance.class.getName());
		shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}
}
