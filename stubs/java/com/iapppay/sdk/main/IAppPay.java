package com.iapppay.sdk.main;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.iapppay.interfaces.callback.IPayResultCallback;

/**
 * Stand-in for the iapppay billing SDK (the vendor SDK is not available here); not the vendor's code.
 * Nothing is paid: startPay answers UNPAID (1) on the main thread, unless a test has called
 * setNextResult, whose code is then used for the next startPay only.
 */
public class IAppPay {
	private static final int UNPAID = 1;
	private static Integer sNextResult;

	public static void init(Activity activity, int mode, String appId) {
	}

	/** For tests only: the result code the next startPay answers (0 = paid). */
	public static synchronized void setNextResult(int resultCode) {
		sNextResult = resultCode;
	}

	public static void startPay(Activity activity, String params, final IPayResultCallback callback, int flag) {
		final int code;
		synchronized (IAppPay.class) {
			code = sNextResult != null ? sNextResult : UNPAID;
			sNextResult = null;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onPayResult(code, "", code == 0 ? "paid (stand-in)" : "unpaid (stand-in)");
			}
		});
	}
}
