/*
 * Callback for a process outcome: success carries no data, and failure carries a code.
 */
package com.britemex.sdk.interfaces;

public interface OnProcessListener {
	public void onSuccess();

	public void onFailed(int code);
}
