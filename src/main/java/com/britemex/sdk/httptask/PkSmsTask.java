/*
 * Requests an SMS captcha on a background thread. doInBackground builds a signed parameter map
 * from the app id and the given account, then sends it with a GET. onPostExecute reads the JSON
 * code on the UI thread and sends 0 to onTaskFinished and any other value to onFailed. If the stop
 * flag is set before the reply arrives, neither callback runs.
 */
package com.britemex.sdk.httptask;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.britemex.sdk.PkSdkCore;
import com.britemex.sdk.PkSdkException;
import com.britemex.sdk.PkSdkProtocol;
import com.britemex.sdk.constant.PkInternalCode;
import com.britemex.sdk.entity.PkAppInfo;
import com.britemex.sdk.interfaces.CallBack;
import com.britemex.sdk.support.PkHttpClientUtil;
import com.britemex.sdk.support.PkUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PkSmsTask extends AsyncTask<String, Void, String> {
	private Context mContext;
	private CallBack<Integer> mListener;
	private boolean mIsStopped = false;

	public PkSmsTask(Context context, CallBack<Integer> listener) {
		mContext = context;
		mListener = listener;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			// Callers must pass two strings: the phone number or user name first, then the sms-to
			// value; with fewer, the array access throws an ArrayIndexOutOfBoundsException that
			// the catch does not cover.
			String mobile = params[0];
			String type = params[1];
			PkAppInfo appInfo = PkSdkCore.getInstance().getAppInfo();
			Map<String, String> map = new HashMap<String, String>();
			map.put("app_id", appInfo.getAppId());
			// A string that passes the phone check is sent as mobile and anything else as
			// username, so one argument serves both kinds of account.
			if(PkSdkProtocol.isMobilePhoneLegal(mobile)) {
				map.put("mobile", mobile);
			}else {
				map.put("username", mobile);
			}
			map.put("sms-to", type);
			// The signature is computed over the entries present at this point, so any field put
			// after this line is not covered by it.
			map.put("sign", PkUtils.sign(map, appInfo.getAppKey()));
			result = PkHttpClientUtil.getAndHead("http://api.mobilegame.example/api/facility/captcha/sms/send", "", map, null);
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
			// A PkSdkException caught in the background leaves result null, which also ends up
			// here.
			code = 10004;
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
