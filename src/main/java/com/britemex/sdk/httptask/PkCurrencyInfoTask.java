/*
 * Looks up one order by id and delivers its details as a PkCurrencyInfo. The request is signed
 * with the app key, then sent as an authenticated GET on a worker thread, returning null when
 * PkSdkException is thrown. onPostExecute on the main thread turns that into NETWORK_ERROR, parses
 * the "code" field, and on code 0 deserializes "data" with dash-style field names before calling
 * the CallBack. The stopped flag, set by the caller, only suppresses delivery.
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
import com.britemex.sdk.entity.PkCurrencyInfo;
import com.britemex.sdk.interfaces.CallBack;
import com.britemex.sdk.support.PkHttpClientUtil;
import com.britemex.sdk.support.PkSdkData;
import com.britemex.sdk.support.PkUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PkCurrencyInfoTask extends AsyncTask<String, Void, String> {

	private boolean mIsStopped = false;
	private Context mContext;
	private CallBack<PkCurrencyInfo> mListener;

	public PkCurrencyInfoTask(Context context, CallBack<PkCurrencyInfo> callBack) {
		mContext = context;
		mListener = callBack;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			// params[0] is the order id; it goes under the dashed key "order-id" while app_id uses
			// an underscore, and both keys are sent exactly as written.
			String orderId = params[0];
			PkAppInfo appInfo = PkSdkCore.getInstance().getAppInfo();
			Map<String, String> map = new HashMap<String, String>();
			map.put("app_id", appInfo.getAppId());
			map.put("order-id", orderId);
			// The sign is computed after app_id and order-id are put, so both are in the map it
			// receives; a parameter added after this line would not be.
			map.put("sign",
					PkUtils.sign(map, appInfo.getAppKey()));
			result = PkHttpClientUtil.getAndHead("https://api.gameservice.example/api/order",
					PkSdkData.getMyToken(mContext), map, null);
		} catch (PkSdkException e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		if (mIsStopped) {
			// 任务已经取消
			return;
		}

		// Every branch below assigns code, so -1 never reaches the listener.
		int code = -1;
		String data = null;
		PkCurrencyInfo pkCurrencyInfo = null;
		if (TextUtils.isEmpty(result)) {
			code = PkInternalCode.NETWORK_ERROR;
		} else {
			try {
				JSONObject jsonObj = new JSONObject(result);
				// Non-zero codes go to onFailed unchanged; a missing or non-numeric "code" makes
				// getInt throw, giving JSON_ERROR.
				code = jsonObj.getInt("code");
				if (code == 0) {
					data = jsonObj
							.optString("data");
					Gson gson = new GsonBuilder().setFieldNamingPolicy(
							FieldNamingPolicy.LOWER_CASE_WITH_DASHES).create();
					// A field named orderId would be filled from the key "order-id"; an absent
					// "data" becomes "", which Gson returns as null, still passed to
					// onTaskFinished.
					pkCurrencyInfo = gson.fromJson(data, PkCurrencyInfo.class);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				code = PkInternalCode.JSON_ERROR;
			}
		}
		if (code == 0) {
			mListener.onTaskFinished(pkCurrencyInfo);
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
