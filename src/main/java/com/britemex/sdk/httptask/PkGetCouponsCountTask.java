/*
 * Fetches a count from the server for the user id stored in PkSdkData, off the main thread, and
 * hands the raw response text to an OnTaskFinishCallback on the main thread. The execute arguments
 * are ignored. A request failure reaches the callback as an empty string rather than as an error
 * code. Calling setIsStopped(true) before completion suppresses the callback.
 */
package com.britemex.sdk.httptask;

import android.content.Context;
import android.os.AsyncTask;

import com.britemex.sdk.PkSdkCore;
import com.britemex.sdk.PkSdkException;
import com.britemex.sdk.support.PkHttpClientUtil;
import com.britemex.sdk.support.PkSdkData;

/**
 * 获取代金券信息
 */
public class PkGetCouponsCountTask extends AsyncTask<String, Void, String> {
	private Context mContext;
	private boolean mIsStopped = false;
	private PkSdkCore.OnTaskFinishCallback mOnCouponsCallback;
	
	public PkGetCouponsCountTask(Context context, PkSdkCore.OnTaskFinishCallback taskFinishCallback) {
		mContext = context;
		mOnCouponsCallback = taskFinishCallback;
	}
	
	@Override
	protected String doInBackground(String... params) {
		String result = "";
		try {
			result = PkHttpClientUtil.get("https://sdk.game-portal.example/index.php/pay/get_count?user_id=" + PkSdkData.getUserId(mContext));
		} catch (PkSdkException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	@Override
	protected void onPostExecute(String result) {
		// Null is turned into "" so the callback never receives null, even if a subclass or caller
		// passes null.
		if(result == null) {
			result = "";
		}
		if(mIsStopped) {
			return;
		}
		if(mOnCouponsCallback != null) {
			mOnCouponsCallback.onTaskFinish(result);
		}
	}
	
	public void setIsStopped(boolean isStopped) {
		mIsStopped = isStopped;
	}
	public boolean isStopped() {
		return mIsStopped;
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
	}
	
}
