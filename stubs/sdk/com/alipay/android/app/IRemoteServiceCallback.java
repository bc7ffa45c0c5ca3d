// Stand-in for the outside pay app's AIDL callback interface com.alipay.android.app.IRemoteServiceCallback:
// the client's side that the billing service calls back. Only the members the app implements.
package com.alipay.android.app;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IRemoteServiceCallback extends IInterface {

	boolean isHideLoadingScreen() throws RemoteException;

	void payEnd(boolean paid, String result) throws RemoteException;

	void startActivity(String packageName, String className, int callingPid, Bundle extras) throws RemoteException;

	/**
	 * Unlike AIDL-generated stubs, there is no asInterface and no onTransact.
	 */
	abstract class Stub extends Binder implements IRemoteServiceCallback {
		static final String DESCRIPTOR = "com.alipay.android.app.IRemoteServiceCallback";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
