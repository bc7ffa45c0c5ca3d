// Stand-in for the outside pay app's AIDL interface com.alipay.android.app.IAlixPay (the binder of
// its billing service, pay type 101). Only the members the app calls; in-process only: asInterface
// hands back the local binder as AIDL-generated code does, there is no remote proxy.
package com.alipay.android.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IAlixPay extends IInterface {

	String Pay(String orderInfo) throws RemoteException;

	void registerCallback(IRemoteServiceCallback callback) throws RemoteException;

	void unregisterCallback(IRemoteServiceCallback callback) throws RemoteException;

	/**
	 * No onTransact, unlike AIDL-generated stubs: transacted calls never reach Pay.
	 */
	abstract class Stub extends Binder implements IAlixPay {
		static final String DESCRIPTOR = "com.alipay.android.app.IAlixPay";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		// The binder itself when it is a local IAlixPay; null otherwise (no cross-process proxy here).
		public static IAlixPay asInterface(IBinder binder) {
			if (binder == null)
				return null;
			IInterface local = binder.queryLocalInterface(DESCRIPTOR);
			if (local instanceof IAlixPay)
				return (IAlixPay) local;
			return binder instanceof IAlixPay ? (IAlixPay) binder : null;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
