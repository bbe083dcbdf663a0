/*
 * Sends a logout request carrying the given token and app-key-based parameters, then passes the
 * server's code to a LogoutCallback. Unlike the other tasks here, onPostExecute does not read the
 * stopped flag, so the callback fires whenever the task completes.
 */
package com.britemex.sdk.httptask;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.britemex.sdk.PkSdkCore;
import com.britemex.sdk.PkSdkException;
import com.britemex.sdk.PkSdkProtocol;
import com.britemex.sdk.interfaces.LogoutCallback;
import com.britemex.sdk.support.PkHttpClientUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 完成登出请求的异步任务
 */
public class PkLogoutTask extends AsyncTask<String, Void, String> {
	private boolean mIsStopped = false;
	private Context mContext;
	private LogoutCallback mCallback;

	public PkLogoutTask(Context context, final LogoutCallback callback) {
		mContext = context;
		mCallback = callback;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		String appkey = PkSdkCore.getInstance().getAppInfo().getAppKey();
		try {
			// params[0] must be the token to log out; it is passed to PkHttpClientUtil.logout
			// together with the wrapped parameters.
			String token = params[0];
			HashMap<String, String> map = PkSdkProtocol.wraplogoutParams(mContext, appkey);
			result = PkHttpClientUtil.logout("https://sdk.game-portal.example/api/user/logout", token, map, null);
		} catch (PkSdkException e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// -1 reaches the callback for an empty or null body and for a body that is not valid JSON.
		int code = -1;

		if (TextUtils.isEmpty(result)) {
			mCallback.onTaskFinshed(code);
			return;
		}

		try {
			JSONObject jsonObj = new JSONObject(result);
			// optInt returns 0 when code is absent or not numeric, so such a reply looks the same
			// as a code-0 reply.
			code = jsonObj.optInt("code");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mCallback.onTaskFinshed(code);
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

	private void reportCancel(final String couponsId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("coupons_id", couponsId);
				try {
					PkHttpClientUtil.post("https://sdk.game-portal.example/index.php/pay/report_cancel", map);
				} catch (PkSdkException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

}
