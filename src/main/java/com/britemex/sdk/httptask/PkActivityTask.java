/*
 * Loads one page of the forum activity list and delivers it as a GuildActionList. The two string
 * parameters are parsed to ints and wrapped by PkSdkProtocol, then sent as an authenticated GET on
 * a worker thread. The raw body, or null after a PkSdkException, goes to onPostExecute on the main
 * thread. There an empty body becomes NETWORK_ERROR, an unreadable body or missing "code" becomes
 * JSON_ERROR, and code 0 leads to Gson deserialization of "data" before onTaskFinished. The
 * stopped flag only suppresses the callback; the request still runs.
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
import com.britemex.sdk.entity.GuildActionList;
import com.britemex.sdk.interfaces.CallBack;
import com.britemex.sdk.support.PkHttpClientUtil;
import com.britemex.sdk.support.PkSdkData;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PkActivityTask extends AsyncTask<String, Void, String> {

	private boolean mIsStopped = false;
	private Context mContext;
	private CallBack<GuildActionList> mListener;

	public PkActivityTask(Context context, CallBack<GuildActionList> listener) {
		mContext = context;
		mListener = listener;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			// Expects params[0] as page index and params[1] as page size in decimal, e.g.
			// execute("1", "20"); a non-numeric value throws NumberFormatException, which is not a
			// PkSdkException and is not caught here.
			String pageIndex = params[0];
			String pageSize = params[1];
			HashMap<String, String> map = PkSdkProtocol.wrapActivityParams(
					Integer.parseInt(pageIndex), Integer.parseInt(pageSize));
			result = PkHttpClientUtil
					.getAndHead("https://api.gameservice.example/api/forum/subject/activity/list",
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

		// Every branch below assigns code, so -1 never reaches the listener.
		int code = -1;
		String data = null;
		GuildActionList guildActionList = null;
		if (TextUtils.isEmpty(result)) {
			code = PkInternalCode.NETWORK_ERROR;
		} else {
			try {
				JSONObject jsonObj = new JSONObject(result);
				// Server codes other than 0 pass straight through to onFailed.
				code = jsonObj.getInt("code");
				if (code == 0) {
					// An absent "data" gives "", which Gson turns into a null list object that is
					// still reported through onTaskFinished.
					data = jsonObj
							.optString("data");
					// With dash naming, a field like pageSize would be read from the key
					// "page-size".
					Gson gson = new GsonBuilder().setFieldNamingPolicy(
							FieldNamingPolicy.LOWER_CASE_WITH_DASHES).create();
					guildActionList = gson
							.fromJson(data, GuildActionList.class);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				code = PkInternalCode.JSON_ERROR;
			}
		}
		if (code == 0) {
			mListener.onTaskFinished(guildActionList);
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
