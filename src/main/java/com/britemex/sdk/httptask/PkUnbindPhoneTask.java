/*
 * Unbinds the phone number from the logged-in account. doInBackground sends a signed DELETE that
 * carries the app id and the SMS captcha along with the saved token. onPostExecute maps the
 * reply's code field to onTaskFinished(0) or onFailed(code), unless the task was flagged as
 * stopped.
 */
package com.britemex.sdk.httptask;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.britemex.sdk.PkSdkCore;
import com.britemex.sdk.PkSdkException;
import com.britemex.sdk.constant.PkInternalCode;
import com.britemex.sdk.entity.PkAppInfo;
import com.britemex.sdk.interfaces.CallBack;
import com.britemex.sdk.support.PkHttpClientUtil;
import com.britemex.sdk.support.PkSdkData;
import com.britemex.sdk.support.PkUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PkUnbindPhoneTask extends AsyncTask<String, Void, String> {
	private Context mContext;
	private CallBack<Integer> mListener;
	private boolean mIsStopped = false;

	public PkUnbindPhoneTask(Context context, CallBack<Integer> listener) {
		mContext = context;
		mListener = listener;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			// The first execute argument is the SMS captcha; with no argument, an
			// ArrayIndexOutOfBoundsException is thrown that the catch does not cover.
			String sms = params[0];
			HashMap<String,String> map = new HashMap<String,String>();
			PkAppInfo appInfo = PkSdkCore.getInstance().getAppInfo();
			map.put("app_id", appInfo.getAppId());
			map.put("sms-captcha", sms);
			// Signed after app_id and sms-captcha are in the map, so the signature covers both.
			map.put("sign", PkUtils.sign(map, appInfo.getAppKey()));
			result = PkHttpClientUtil.delete("https://api.mobilegame.example/api/user/unbind/mobile", PkSdkData.getMyToken(mContext), map, null);
		} catch (PkSdkException e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if(mIsStopped) {
			return ;
		}
		
		String data = null;
		int code = -1;
		// 判断请求返回结果的合法性
		if (TextUtils.isEmpty(result)) {
			// A PkSdkException in the background leaves result null, so request failures surface
			// here as NETWORK_ERROR.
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

		// 检查返回码是否为可用成功状态
		if (code == 0) {
			// code is always 0 on this branch, so the Integer passed on carries no further
			// information.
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
