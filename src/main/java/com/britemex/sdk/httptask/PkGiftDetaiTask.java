/*
 * Looks up one gift by id with a signed GET that carries the saved token, then delivers the parsed
 * Gift or a failure code to a CallBack. doInBackground builds the signed parameter map and returns
 * the raw body, or null on PkSdkException. onPostExecute runs on the main thread, reads the
 * envelope's integer code and maps the data field onto Gift only when that code is 0. Calling
 * setIsStopped(true) before onPostExecute drops the result without calling the listener.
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
import com.britemex.sdk.entity.Gift;
import com.britemex.sdk.entity.PkAppInfo;
import com.britemex.sdk.interfaces.CallBack;
import com.britemex.sdk.support.PkHttpClientUtil;
import com.britemex.sdk.support.PkSdkData;
import com.britemex.sdk.support.PkUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PkGiftDetaiTask extends AsyncTask<String, Void, String> {
	private Context mContext;
	private CallBack<Gift> mListener;
	private boolean mIsStopped = false;

	public PkGiftDetaiTask(Context context, CallBack<Gift> listener) {
		mContext = context;
		mListener = listener;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			// params[0] must hold the gift id; an empty array throws outside the PkSdkException
			// catch.
			String giftId = params[0];
			PkAppInfo appInfo = PkSdkCore.getInstance().getAppInfo();
			Map<String, String> map = new HashMap<String, String>();
			map.put("app_id", appInfo.getAppId());
			map.put("gift-id", giftId);
			// The signature is computed before the "sign" entry is added, so it covers only app_id
			// and gift-id.
			map.put("sign", PkUtils.sign(map, appInfo.getAppKey()));
			result = PkHttpClientUtil.getAndHead("https://sdk.game-portal.example/api/game/gift",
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
		int code = -1;
		String data = null;
		Gift gift = null;
		// An empty or null response is reported to onFailed as 10004.
		if (TextUtils.isEmpty(result)) {
			code = PkInternalCode.NETWORK_ERROR;
		} else {
			try {
				JSONObject jsonObj = new JSONObject(result);
				code = jsonObj.getInt("code");
				if (code == 0) {
					data = jsonObj.optString("data");
					// Dash naming maps a camelCase field such as fooBar to the JSON key foo-bar.
					// If data is absent, optString gives "" and Gson returns null, so
					// onTaskFinished can receive null.
					Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_DASHES).create();
					gift = gson.fromJson(data, Gift.class);
					
				}
			} catch (JSONException e) {
				e.printStackTrace();
				code = PkInternalCode.JSON_ERROR;
			}
		}
		// The listener is called without a null check, so the task needs a non-null listener.
		if (code == 0) {
			mListener.onTaskFinished(gift);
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
	 * Posts the coupon id on a new thread so the network call stays off the caller's thread;
	 * failures are only printed.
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
