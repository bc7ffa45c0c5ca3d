// Stand-in for the billing service of the outside pay app behind pay type 101 (the binder that
// com.alipay.android.app.IAlixPay stands for). A test hands it to the app's bindService, e.g.
// shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, component, new AlixPayService()).
// Pay answers "status=S;message=M;order=INFO" and calls payEnd on every registered callback.
// Billing rule: unpaid (the user left the pay screen) unless a test called setPaid(true).
package paygate;

import android.os.RemoteException;

import com.alipay.android.app.IAlixPay;
import com.alipay.android.app.IRemoteServiceCallback;

import java.util.ArrayList;
import java.util.List;

public class AlixPayService extends IAlixPay.Stub {
	private static volatile boolean paid = false;

	private final List<IRemoteServiceCallback> callbacks = new ArrayList<IRemoteServiceCallback>();
	private volatile String lastOrderInfo = null;

	// Test hook: whether the next payments succeed.
	public static void setPaid(boolean value) {
		paid = value;
	}

	// The order text the app passed to the last Pay call (null before any).
	public String lastOrderInfo() {
		return lastOrderInfo;
	}

	@Override
	public String Pay(String orderInfo) throws RemoteException {
		lastOrderInfo = orderInfo;
		boolean ok = paid && orderInfo != null && orderInfo.length() > 0;
		String status, message;
		if (orderInfo == null || orderInfo.length() == 0) {
			status = "failed";
			message = "订单信息为空";
		} else if (ok) {
			status = "paid";
			message = "支付成功";
		} else {
			status = "unpaid";
			message = "用户中途取消支付";
		}
		String result = "status=" + status + ";message=" + message + ";order=" + (orderInfo == null ? "" : orderInfo);
		List<IRemoteServiceCallback> targets;
		synchronized (callbacks) {
			targets = new ArrayList<IRemoteServiceCallback>(callbacks);
		}
		for (IRemoteServiceCallback callback : targets)
			callback.payEnd(ok, result);
		return result;
	}

	@Override
	public void registerCallback(IRemoteServiceCallback callback) throws RemoteException {
		synchronized (callbacks) {
			if (callback != null && !callbacks.contains(callback))
				callbacks.add(callback);
		}
	}

	@Override
	public void unregisterCallback(IRemoteServiceCallback callback) throws RemoteException {
		synchronized (callbacks) {
			callbacks.remove(callback);
		}
	}
}
