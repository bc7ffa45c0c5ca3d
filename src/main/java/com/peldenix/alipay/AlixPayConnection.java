/*
 * Starts one Alipay secure-pay call. pay binds the service in the Alipay app through the
 * application context, then starts an AlixPayRunnable on a new thread that sends the result to the
 * caller's handler. The service, paying flag, activity and the connection and callback objects are
 * shared with those helpers; each helper is built with this instance.
 */
package com.peldenix.alipay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;

import com.alipay.android.app.IAlixPay;
import com.alipay.android.app.IRemoteServiceCallback;

/**
 * 连接支付宝安全支付服务并调用支付
 */
final class AlixPayConnection
{
	static String logTag = "AlixPayConnection";
	/**
	 * 支付宝安全支付服务所在的应用
	 */
	static final String SERVICE_PACKAGE = "com.alipay.android.app";
	/**
	 * 安全支付服务的action
	 */
	static final String SERVICE_ACTION = "com.alipay.android.app.IAlixPay";

	final Object serviceLock = IAlixPay.class;
	IAlixPay service = null;
	boolean paying = false;
	Activity context = null;
	final ServiceConnection serviceConnection = new AlixServiceConnection(this);
	final IRemoteServiceCallback callback = new RemoteServiceCallback(this);

	/**
	 * 绑定安全支付服务，在后台线程调用Pay，结果以what发给handler（obj为返回串或异常信息）
	 */
	final boolean pay(String orderInfo, Handler handler, int what, Activity activity)
	{
		// A second call while paying is still true returns false and binds nothing. This class
		// only ever sets the flag to true.
		if (paying)
			return false;
		paying = true;
		context = activity;
		service = null;
		Intent intent = new Intent(SERVICE_ACTION);
		intent.setPackage(SERVICE_PACKAGE);
		context.getApplicationContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
		new Thread(new AlixPayRunnable(this, orderInfo, what, handler)).start();
		return true;
	}
}
