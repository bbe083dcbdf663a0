/*
 * Callback invoked when initialization finishes, passing an integer state.
 */
package com.britemex.sdk.interfaces;

public interface OnInitCompleteListener {
	public void onInitComplete(int state);
}
