/*
 * Asks the server whether the user has a message newer than the one stored locally, records any
 * new id and broadcasts the outcome. The user id arrives as the first execute argument. It is kept
 * in a field so onPostExecute can reuse it for the stored-id lookup.
 */
package com.britemex.sdk.httptask;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.britemex.sdk.PkMessageStatusReceiver;
import com.britemex.sdk.PkSdkException;
import com.britemex.sdk.PkUrlHelper;
import com.britemex.sdk.support.PkHttpClientUtil;
import com.britemex.sdk.support.PkSdkData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查是否有新消息：应答 {"code":0,"content":{"id":<消息id>}}，id 大于已保存的 id 即为新消息；
 * 记录新消息状态并广播结果，没有监听器。
 */
public class PkCheckNewMessageTask extends AsyncTask<String, Void, String> {

	private Context mContext;
	private String mUserId;

	public PkCheckNewMessageTask(Context context) {
		mContext = context;
	}

	@Override
	protected String doInBackground(String... params) {
		// params[0] must be the user id. It is appended to the URL as is, without encoding.
		mUserId = params[0];
		String result = null;
		try {
			result = PkHttpClientUtil.get(PkUrlHelper.URL_CHECK_NEW_MSG_URL + mUserId);
		} catch (PkSdkException e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// A failed request leaves null here, so nothing is stored or broadcast.
		if (TextUtils.isEmpty(result)) {
			return;
		}
		try {
			JSONObject jsonObj = new JSONObject(result);
			// getInt throws JSONException when code is missing. That case, like any non-zero code,
			// broadcasts nothing.
			if (jsonObj.getInt("code") == 0) {
				JSONObject content = jsonObj.optJSONObject("content");
				// A missing content object or id counts as 0, which is not greater than any stored
				// id of 0 or more.
				int msgId = content == null ? 0 : content.optInt("id");
				int status = PkMessageStatusReceiver.NO_NEW_MESSAGE;
				// Example: with 12 stored, a server id of 15 stores 15 and reports
				// HAS_NEW_MESSAGE. A server id of 12 again reports NO_NEW_MESSAGE.
				if (msgId > PkSdkData.getNewMsgId(mContext, mUserId)) {
					// 有新消息
					PkSdkData.updateNewMsgId(mContext, mUserId, msgId);
					PkSdkData.updateNewMsgStatus(mContext, mUserId, true);
					status = PkMessageStatusReceiver.HAS_NEW_MESSAGE;
				}
				// The broadcast goes out for both outcomes, so receivers learn each result.
				Intent intent = new Intent(PkMessageStatusReceiver.ACTION_NEWS_STATUS_CHANGED);
				intent.putExtra(PkMessageStatusReceiver.MESSAGE_STATUS, status);
				mContext.sendBroadcast(intent);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
