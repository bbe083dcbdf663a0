/*
 * Requests one page of the current user's gift list with the saved token and delivers a GiftList
 * or a failure code to a CallBack. Parameters come from PkSdkProtocol.wrapPersonalGiftParams. The
 * raw body travels from doInBackground, which gives null on PkSdkException, to onPostExecute,
 * which unwraps the code/data envelope on the main thread. Calling setIsStopped(true) before
 * completion silences the listener.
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
import com.britemex.sdk.entity.GiftList;
import com.britemex.sdk.interfaces.CallBack;
import com.britemex.sdk.support.PkHttpClientUtil;
import com.britemex.sdk.support.PkSdkData;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PkGiftTask extends AsyncTask<String, Void, String> {
	private Context mContext;
	private CallBack<GiftList> mListener;
	private boolean mIsStopped = false;

	public PkGiftTask(Context context, CallBack<GiftList> listener) {
		mContext = context;
		mListener = listener;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			// params must be {pageIndex, pageSize} as decimal strings, e.g. {"1", "20"}; a
			// non-numeric value makes parseInt throw, and the catch does not handle that.
			String pageIndex = params[0];
			String pageSize = params[1];
			HashMap<String, String> map = PkSdkProtocol.wrapPersonalGiftParams(Integer.parseInt(pageIndex), Integer.parseInt(pageSize));
			result = PkHttpClientUtil.getAndHead("https://sdk.game-portal.example/api/game/gift/list",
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
		GiftList giftList = null;
		// An empty response is reported to onFailed as 10004.
		if (TextUtils.isEmpty(result)) {
			code = PkInternalCode.NETWORK_ERROR;
		} else {
			try {
				JSONObject jsonObj = new JSONObject(result);
				// getInt throws when code is missing or not numeric, which lands in the JSON_ERROR
				// branch.
				code = jsonObj.getInt("code");
				if (code == 0) {
					data = jsonObj.optString("data");
					Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_DASHES).create();
					// Parsed only for code 0, with dashed JSON keys mapped onto camelCase fields
					// of GiftList.
					giftList = gson.fromJson(data, GiftList.class);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				code = PkInternalCode.JSON_ERROR;
			}
		}
		if (code == 0) {
			mListener.onTaskFinished(giftList);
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
	 * Reports a coupon id on a new thread without waiting; the caller gets no result and errors
	 * are only printed.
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
