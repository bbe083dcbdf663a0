/*
 * Fetches the current user's message list in the background and hands it to a CallBack.
 * doInBackground sends a GET with the stored user id, the app id and the saved token.
 * onPostExecute turns the reply into a status code and maps the whole body into a MessageList only
 * when that code is 0. Any failure goes to onFailed instead, including a caught PkSdkException
 * that leaves the result null.
 */
package com.britemex.sdk.httptask;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.britemex.sdk.PkSdkCore;
import com.britemex.sdk.PkSdkException;
import com.britemex.sdk.constant.PkInternalCode;
import com.britemex.sdk.entity.MessageList;
import com.britemex.sdk.interfaces.CallBack;
import com.britemex.sdk.support.PkHttpClientUtil;
import com.britemex.sdk.support.PkSdkData;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PkToastMsgTask extends AsyncTask<String, Void, String> {
	private Context mContext;
	/**
	 * Declared without a type argument, so onTaskFinished takes the MessageList unchecked, while
	 * the constructor still requires a CallBack<MessageList>.
	 */
	private CallBack mListener;
	private boolean mIsStopped = false;

	public PkToastMsgTask(Context context, CallBack<MessageList> listener) {
		mContext = context;
		mListener = listener;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			Map<String,String> map = new HashMap<String,String>();
			map.put("user_id", PkSdkData.getUserId(mContext));
			map.put("app_id", PkSdkCore.getInstance().getAppInfo().getAppId());
			result = PkHttpClientUtil.getAndHead("https://api.mobilegame.example/user_message/get_user_message_list", PkSdkData.getMyToken(mContext), map, null);
		} catch (PkSdkException e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// When the owner has flagged the task as stopped, the response is dropped and neither
		// callback runs, although the request itself still completed.
		if(mIsStopped) {
			return ;
		}
		String data = null;
		MessageList messageList = null;
		int code = -1;
		// 判断请求返回结果的合法性
		if (TextUtils.isEmpty(result)) {
			code = PkInternalCode.NETWORK_ERROR;
		} else {
			try {
				JSONObject jsonObj = new JSONObject(result);
				// getInt throws JSONException when code is missing or not numeric, and that case
				// maps to JSON_ERROR below.
				code = jsonObj.getInt("code");
				if(code == 0) {
					// The whole body is mapped, not a nested data field; underscore naming means a
					// Java field such as messageList is read from the JSON key message_list.
					Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
					messageList = gson.fromJson(result, MessageList.class);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				code = PkInternalCode.JSON_ERROR;
			}
		}

		// 检查返回码是否为可用成功状态
		if (code == 0) {
			mListener.onTaskFinished(messageList);
		} else {
			mListener.onFailed(code);
		}
	}

	public void setIsStopped(boolean isStopped) {
		this.mIsStopped = isStopped;
	}
	
	public boolean isStopped() {
		return mIsStopped;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	private void reportCancel(final String couponsId) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("coupons_id", couponsId);
				try {
					PkHttpClientUtil.post("http://api.mobilegame.example/index.php/pay/report_cancel", map);
				} catch (PkSdkException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
