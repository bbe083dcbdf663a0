/*
 * Callback that ends the payment flow with an integer result code.
 */
package com.britemex.sdk.interfaces;

public interface OnPayProcessListener {
	public void finishPayProcess(int code);
}
