/*
 * Callback that ends the login flow with an integer result code.
 */
package com.britemex.sdk.interfaces;

public interface OnLoginProcessListener {
	public void finishLoginProcess(int code);
}
