package com.iapppay.interfaces.callback;

/**
 * Stand-in for the iapppay billing SDK's result callback (the vendor SDK is not available here); not
 * the vendor's code. resultCode 0 means paid, any other value not paid.
 */
public interface IPayResultCallback {
	void onPayResult(int resultCode, String signValue, String resultInfo);
}
