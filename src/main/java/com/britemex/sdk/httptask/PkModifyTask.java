/*
 * Changes the user's password with a JSON PUT that carries the saved token, and reports the
 * envelope's code to a CallBack<Integer>. Code 0 goes to onTaskFinished; every other outcome goes
 * to onFailed. No local state changes, whatever the result.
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
import com.britemex.sdk.interfaces.CallBack;
import com.britemex.sdk.support.PkHttpClientUtil;
import com.britemex.sdk.support.PkSdkData;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PkModifyTask extends AsyncTask<String, Void, String> {
	private Context mContext;
	private CallBack<Integer> mListener;
	private boolean mIsStopped = false;

	public PkModifyTask(Context context, CallBack<Integer> listener) {
		mContext = context;
		mListener = listener;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			// params must be {currentPassword, newPassword}; fewer entries throw outside the
			// catch.
			String curPassword = params[0];
			String newPassword = params[1];
			Map<String, String> map = PkSdkProtocol.wrapModifyPasswordParams(curPassword, newPassword);
			// Map keys are serialized as wrapModifyPasswordParams set them; the dash naming policy
			// only affects object fields.
			Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_DASHES).create();
			result = PkHttpClientUtil.putJson("https://sdk.game-portal.example/api/user/password",
					PkSdkData.getMyToken(mContext), gson.toJson(map), null);
		} catch (PkSdkException e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (mIsStopped) {
			return;
		}
		int code = -1;
		String data = null;
		// An empty response is reported to onFailed as 10004.
		if (TextUtils.isEmpty(result)) {
			code = PkInternalCode.NETWORK_ERROR;
		} else {
			try {
				JSONObject jsonObj = new JSONObject(result);
				// A missing or non-integer code throws here and is reported as JSON_ERROR.
				code = jsonObj.getInt("code");
			} catch (JSONException e) {
				e.printStackTrace();
				code = PkInternalCode.JSON_ERROR;
			}
		}
		if (code == 0) {
			// Success passes the code itself, always 0, to onTaskFinished.
			mListener.onTaskFinished(code);
		} else {
			mListener.onFailed(code);
		}
	}

	/**
	 * To stop the listener call, this must run before onPostExecute on the main thread; once that
	 * method has run, the flag has no effect.
	 */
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
