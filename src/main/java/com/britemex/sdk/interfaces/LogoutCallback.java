/*
 * Callback that reports the end of a logout task with an integer state.
 */
package com.britemex.sdk.interfaces;

public interface LogoutCallback {
	public void onTaskFinshed(int state);
}
