/*
 * Loads the logged-in user's profile. doInBackground sends a GET, signed over the app id, with the
 * saved token. onPostExecute reads the JSON code and, when it is 0, maps the data object into a
 * User for onTaskFinished. Every other outcome goes to onFailed with a code, including a null
 * response. The stop flag is checked first in onPostExecute, which lets the owner discard a late
 * reply.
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
import com.britemex.sdk.entity.PkAppInfo;
import com.britemex.sdk.entity.User;
import com.britemex.sdk.interfaces.CallBack;
import com.britemex.sdk.support.PkHttpClientUtil;
import com.britemex.sdk.support.PkSdkData;
import com.britemex.sdk.support.PkUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PkUserInfoTask extends AsyncTask<String, Void, String> {
	private Context mContext;
	private CallBack<User> mListener;
	private boolean mIsStopped = false;

	public PkUserInfoTask(Context context, CallBack<User> listener) {
		mContext = context;
		mListener = listener;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			PkAppInfo appInfo = PkSdkCore.getInstance().getAppInfo();
			Map<String,String> map = new HashMap<String,String>();
			map.put("app_id", appInfo.getAppId());
			// Only app_id is in the map when signing, so the signature covers just that one field.
			map.put("sign", PkUtils.sign(map, appInfo.getAppKey()));
			result = PkHttpClientUtil.getAndHead("https://api.mobilegame.example/api/user", PkSdkData.getMyToken(mContext), map, null);
		} catch (PkSdkException e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// Checked before parsing, so a stopped task does no further work and calls neither
		// callback method.
		if(mIsStopped) {
			return ;
		}
		String data = null;
		User user = null;
		int code = -1;
		// 判断请求返回结果的合法性
		if (TextUtils.isEmpty(result)) {
			code = PkInternalCode.NETWORK_ERROR;
		} else {
			try {
				JSONObject jsonObj = new JSONObject(result);
				code = jsonObj.getInt("code");
				if(code == 0) {
					// optString returns an empty string rather than throwing when data is missing,
					// so a 0 code without data does not turn into JSON_ERROR.
					data = jsonObj.optString("data");
					// Dashed naming maps a Java field such as userName to the JSON key user-name
					// inside data.
					Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_DASHES).create();
					user = gson.fromJson(data, User.class);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				code = PkInternalCode.JSON_ERROR;
			}
		}

		// 检查返回码是否为可用成功状态
		if (code == 0) {
			mListener.onTaskFinished(user);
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
