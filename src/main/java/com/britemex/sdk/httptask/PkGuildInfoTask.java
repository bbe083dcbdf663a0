/*
 * Fetches the current user's guild information with a request signed by the app key and carrying
 * the saved token, then passes a GuildInfo or a failure code to a CallBack. The execute arguments
 * are not read. The background step returns the raw body or null. onPostExecute turns it into a
 * network error, a JSON error or the server's code, and parses GuildInfo only for code 0.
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
import com.britemex.sdk.entity.GuildInfo;
import com.britemex.sdk.entity.PkAppInfo;
import com.britemex.sdk.interfaces.CallBack;
import com.britemex.sdk.support.PkHttpClientUtil;
import com.britemex.sdk.support.PkSdkData;
import com.britemex.sdk.support.PkUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PkGuildInfoTask extends AsyncTask<String, Void, String> {
	private Context mContext;
	private CallBack<GuildInfo> mListener;
	private boolean mIsStopped = false;

	public PkGuildInfoTask(Context context, CallBack<GuildInfo> callBack) {
		mContext = context;
		mListener = callBack;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			// Reads app id and key from the PkSdkCore singleton, which must already hold app info
			// before execute.
			PkAppInfo appInfo = PkSdkCore.getInstance().getAppInfo();
			Map<String, String> map = new HashMap<String, String>();
			map.put("app_id", appInfo.getAppId());
			// sign covers only app_id because it is computed before its own entry is added.
			map.put("sign", PkUtils.sign(map, appInfo.getAppKey()));
			result = PkHttpClientUtil.getAndHead("https://sdk.game-portal.example/api/game/user/guild",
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
			return;
		}
		// -1 is only a starting value; every branch below overwrites it.
		int code = -1;
		String data = null;
		GuildInfo guildInfo = null;
		// An empty or null response is reported to onFailed as 10004.
		if (TextUtils.isEmpty(result)) {
			code = PkInternalCode.NETWORK_ERROR;
		} else {
			try {
				JSONObject jsonObj = new JSONObject(result);
				code = jsonObj.getInt("code");
				if (code == 0) {
					data = jsonObj.optString("data");
					Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_DASHES).create();
					// Runs only for code 0; an absent data field gives "" and therefore a null
					// GuildInfo.
					guildInfo = gson.fromJson(data, GuildInfo.class);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				code = PkInternalCode.JSON_ERROR;
			}
		}
		if (code == 0) {
			mListener.onTaskFinished(guildInfo);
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

	/**
	 * Posts coupons_id on its own thread and returns at once; failures are printed, not reported.
	 */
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
