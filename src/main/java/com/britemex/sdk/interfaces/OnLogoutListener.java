/*
 * Callback with no arguments, called from the logout flow.
 */
package com.britemex.sdk.interfaces;

public interface OnLogoutListener {
	public void onLogout();
}
