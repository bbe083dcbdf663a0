/*
 * Submits a real-name binding (name and id number) as a JSON PUT carrying the saved token, and
 * reports the outcome to a CallBack<Integer>. Only the envelope's code matters. Code 0 goes to
 * onTaskFinished(0); every other code goes to onFailed with that code, including empty replies and
 * unparsable JSON.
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

public class PkIdentityAuthTask extends AsyncTask<String, Void, String> {
	private Context mContext;
	private CallBack<Integer> mListener;
	private boolean mIsStopped = false;

	public PkIdentityAuthTask(Context context, CallBack<Integer> callBack) {
		mContext = context;
		mListener = callBack;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			// params must be {name, idNumber}; fewer entries throw outside the PkSdkException
			// catch.
			String name = params[0];
			String idNum = params[1];
			Map<String, String> map = PkSdkProtocol.wrapIdentityAuthParams(name, idNum);
			// Gson's naming policy renames object fields, not map keys, so the map is sent with
			// its keys unchanged.
			Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_DASHES).create();
			result = PkHttpClientUtil.putJson("https://sdk.game-portal.example/api/user/bind/realname",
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
				code = jsonObj.getInt("code");
			} catch (JSONException e) {
				e.printStackTrace();
				code = PkInternalCode.JSON_ERROR;
			}
		}
		if (code == 0) {
			// code is always 0 here, so the success value carries no extra data.
			mListener.onTaskFinished(code);
		} else {
			mListener.onFailed(code);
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
