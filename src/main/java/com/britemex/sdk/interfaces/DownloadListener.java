/*
 * Download listener that reports the downloaded size, a failing status code, and completion.
 */
package com.britemex.sdk.interfaces;

public interface DownloadListener {
	// 下载进度
	public void onSuccess(long downloadSize);

	// http请求报错
	public void onFailed(int statusCode);

	// 下载完成
	public void onComplete();
}
