// Stand-in for the outside bank-card plug-in's entry class com.unionpay.UPPayAssistEx (pay type 113).
// startPay opens the plug-in's activity com.unionpay.uppay.PayActivityEx for a result, by class name
// in the calling app's package, with the extras "tn" (trade number) and "mode" ("00" production,
// "01" test). The plug-in answers in onActivityResult with the extra "pay_result".
package com.unionpay;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;

public class UPPayAssistEx {
	public static final String PAY_ACTIVITY = "com.unionpay.uppay.PayActivityEx";
	public static final String EXTRA_TN = "tn";
	public static final String EXTRA_MODE = "mode";
	public static final int REQUEST_CODE = 10;

	// 0 when the plug-in activity was started, -1 when it cannot be resolved.
	public static int startPay(Activity activity, String spId, String sysProvider, String tn, String mode) {
		Intent intent = new Intent();
		intent.setComponent(new ComponentName(activity.getPackageName(), PAY_ACTIVITY));
		intent.putExtra(EXTRA_TN, tn);
		intent.putExtra(EXTRA_MODE, mode);
		try {
			activity.startActivityForResult(intent, REQUEST_CODE);
			return 0;
		} catch (ActivityNotFoundException e) {
			return -1;
		}
	}
}
