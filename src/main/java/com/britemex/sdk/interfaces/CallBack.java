/*
 * Typed result callback: onTaskFinished receives the result, and onFailed receives an integer
 * status code.
 */
package com.britemex.sdk.interfaces;

public interface CallBack<T> {
	public void onTaskFinished(T t);
	public void onFailed(int statusCode);
}
