/*
 * Fetches one forum post's detail for a post id and hands the parsed Post to a CallBack.
 * doInBackground sends an authenticated GET with the stored token on a worker thread and returns
 * the raw body, or null when PkSdkException is thrown. onPostExecute then runs on the main thread,
 * turns an empty body into NETWORK_ERROR, reads the numeric "code" field, and deserializes "data"
 * only when that code is 0. A caller that sets the stopped flag before the result arrives gets no
 * callback at all, though the request itself still completes.
 */
package com.britemex.sdk.httptask;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.britemex.sdk.PkSdkException;
import com.britemex.sdk.PkSdkProtocol;
import com.britemex.sdk.constant.PkInternalCode;
import com.britemex.sdk.entity.Post;
import com.britemex.sdk.interfaces.CallBack;
import com.britemex.sdk.support.PkHttpClientUtil;
import com.britemex.sdk.support.PkSdkData;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PkActivityDetailTask extends AsyncTask<String, Void, String> {

	/**
	 * Checked only in onPostExecute, so setting it does not abort the network call.
	 */
	private boolean mIsStopped = false;
	private Context mContext;
	private CallBack<Post> mListener;

	public PkActivityDetailTask(Context context, CallBack<Post> listener) {
		mContext = context;
		mListener = listener;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			// params must hold at least one element; an empty array throws an index error, which
			// the PkSdkException handler does not catch.
			String postId = params[0];
			HashMap<String, String> map = PkSdkProtocol
					.wrapActivityDetailParams(postId);
			result = PkHttpClientUtil.getAndHead(
					"https://api.gameservice.example/api/forum/subject/post/detail",
					PkSdkData.getMyToken(mContext), map, null);
		} catch (PkSdkException e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (mIsStopped) {
			// 任务已经取消
			return;
		}

		// The -1 start is always overwritten: by NETWORK_ERROR, by the server's code, or by
		// JSON_ERROR.
		int code = -1;
		String data = null;
		Post post = null;
		if (TextUtils.isEmpty(result)) {
			code = PkInternalCode.NETWORK_ERROR;
		} else {
			try {
				JSONObject jsonObj = new JSONObject(result);
				// getInt throws JSONException when "code" is missing or not numeric, which maps to
				// JSON_ERROR; any other non-zero value reaches onFailed unchanged.
				code = jsonObj.getInt("code");
				if (code == 0) {
					// optString yields "" when "data" is absent, and Gson returns null for an
					// empty string, so onTaskFinished can receive null.
					data = jsonObj
							.optString("data");
					// Fields map to dash-separated lowercase keys, so a field named postId would
					// be read from the JSON key "post-id".
					Gson gson = new GsonBuilder().setFieldNamingPolicy(
							FieldNamingPolicy.LOWER_CASE_WITH_DASHES).create();
					post = gson.fromJson(data, Post.class);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				code = PkInternalCode.JSON_ERROR;
			}
		}
		if (code == 0) {
			mListener.onTaskFinished(post);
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

	private void reportCancel(String couponsId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("coupons_id", couponsId);
				try {
					PkHttpClientUtil.post("https://api.gameservice.example/index.php/pay/report_cancel", map);
				} catch (PkSdkException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
