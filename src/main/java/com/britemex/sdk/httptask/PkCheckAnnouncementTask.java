/*
 * Fetches the announcement list on a background thread and passes the raw response text to the
 * callback on the UI thread. A PkSdkException is only printed, so the callback then receives an
 * empty string rather than an error.
 */
package com.britemex.sdk.httptask;

import android.content.Context;
import android.os.AsyncTask;

import com.britemex.sdk.PkSdkCore;
import com.britemex.sdk.PkSdkException;
import com.britemex.sdk.PkUrlHelper;
import com.britemex.sdk.support.PkHttpClientUtil;

/**
 * 获取公告列表，应答原样交给回调（PkAnnouncementInfo.parse 解析）
 */
public class PkCheckAnnouncementTask extends AsyncTask<String, Void, String> {
	private Context mContext;
	private PkSdkCore.OnAnnouncementCallback mOnAnnouncementCallback;

	public PkCheckAnnouncementTask(Context context, PkSdkCore.OnAnnouncementCallback announcementCallback) {
		mContext = context;
		mOnAnnouncementCallback = announcementCallback;
	}

	@Override
	protected String doInBackground(String... params) {
		// Starts empty so that a failed request yields "" instead of null.
		String result = "";
		try {
			result = PkHttpClientUtil.get(PkUrlHelper.URL_ANNOUNCEMENT);
		} catch (PkSdkException e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		// Makes sure the callback always gets a non-null string.
		if (result == null) {
			result = "";
		}
		// A null callback is allowed; the result is then simply dropped.
		if (mOnAnnouncementCallback != null) {
			mOnAnnouncementCallback.onTaskFinish(result);
		}
	}
}
