/*
 * Binds a mobile number to the current account using an SMS verification code. The number and code
 * are wrapped into a map, serialized to a JSON body and POSTed with the user's token on a worker
 * thread. onPostExecute then reports success or the failure code to the CallBack on the main
 * thread. Only the response's "code" field is read, so any "data" in the reply is ignored.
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

public class PkBindPhoneTask extends AsyncTask<String, Void, String> {

	private boolean mIsStopped = false;
	private Context mContext;
	private CallBack<Integer> mListener;

	public PkBindPhoneTask(Context context, CallBack<Integer> listener) {
		mContext = context;
		mListener = listener;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			// params[0] is the mobile number and params[1] the SMS code; fewer than two elements
			// throws an index error that the handler does not catch.
			String mobile = params[0];
			String sms = params[1];
			Map<String, String> map = PkSdkProtocol.wrapBindPhoneParams(mobile,
					sms);
			// The naming policy renames object fields only, so the map's keys are written exactly
			// as PkSdkProtocol put them.
			Gson gson = new GsonBuilder().setFieldNamingPolicy(
					FieldNamingPolicy.LOWER_CASE_WITH_DASHES).create();
			result = PkHttpClientUtil.postJson("https://api.gameservice.example/api/user/bind/mobile",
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
			// 任务已经取消
			return;
		}

		int code = -1;
		String data = null;
		if (TextUtils.isEmpty(result)) {
			code = PkInternalCode.NETWORK_ERROR;
		} else {
			try {
				JSONObject jsonObj = new JSONObject(result);
				// A missing or non-numeric "code" throws here and becomes JSON_ERROR.
				code = jsonObj.getInt("code");
			} catch (JSONException e) {
				e.printStackTrace();
				code = PkInternalCode.JSON_ERROR;
			}
		}
		if (code == 0) {
			// The value passed is always 0, since this branch runs only when code equals 0.
			mListener.onTaskFinished(code);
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

}
