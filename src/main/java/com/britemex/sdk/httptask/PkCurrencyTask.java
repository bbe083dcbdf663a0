/*
 * Fetches the signed-in user's currency balance as a Currency object. Only the app id and a sign
 * over it with the app key are sent, in an authenticated GET on a worker thread that also passes
 * the stored token. onPostExecute on the main thread maps an empty body to NETWORK_ERROR and bad
 * JSON to JSON_ERROR. On code 0 it parses "data" into Currency with Gson and calls onTaskFinished;
 * any other code goes to onFailed. Setting the stopped flag first suppresses both callbacks.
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
import com.britemex.sdk.entity.Currency;
import com.britemex.sdk.entity.PkAppInfo;
import com.britemex.sdk.interfaces.CallBack;
import com.britemex.sdk.support.PkHttpClientUtil;
import com.britemex.sdk.support.PkSdkData;
import com.britemex.sdk.support.PkUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PkCurrencyTask extends AsyncTask<String, Void, String> {

	private boolean mIsStopped = false;
	private Context mContext;
	private CallBack<Currency> mListener;

	public PkCurrencyTask(Context context, CallBack<Currency> listener) {
		mContext = context;
		mListener = listener;
	}

	@Override
	protected String doInBackground(String... params) {
		// Stays null when PkSdkException is thrown, which onPostExecute reports as NETWORK_ERROR.
		String result = null;
		try {
			// No execute parameters are read, so the task can be started with none.
			PkAppInfo appInfo = PkSdkCore.getInstance().getAppInfo();
			Map<String, String> map = new HashMap<String, String>();
			map.put("app_id", appInfo.getAppId());
			// Here the map holds only app_id, so that single entry is what PkUtils.sign receives.
			map.put("sign",
					PkUtils.sign(map, appInfo.getAppKey()));
			result = PkHttpClientUtil.getAndHead("https://api.gameservice.example/api/user/currency",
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

		int code = -1;
		String data = null;
		Currency currency = null;
		if (TextUtils.isEmpty(result)) {
			code = PkInternalCode.NETWORK_ERROR;
		} else {
			try {
				JSONObject jsonObj = new JSONObject(result);
				// A missing or non-numeric "code" throws here and becomes JSON_ERROR; other
				// non-zero values reach onFailed as sent.
				code = jsonObj.getInt("code");
				if (code == 0) {
					data = jsonObj
							.optString("data");
					Gson gson = new GsonBuilder().setFieldNamingPolicy(
							FieldNamingPolicy.LOWER_CASE_WITH_DASHES).create();
					// With dash naming a field like totalAmount would be read from "total-amount";
					// an absent "data" yields "", which Gson returns as null.
					currency = gson.fromJson(data, Currency.class);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				code = PkInternalCode.JSON_ERROR;
			}
		}
		if (code == 0) {
			mListener.onTaskFinished(currency);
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
