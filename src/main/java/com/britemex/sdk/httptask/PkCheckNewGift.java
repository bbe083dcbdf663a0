/*
 * Asks the server for the newest gift id and broadcasts whether it is newer than the one stored on
 * the device. The request carries the app id plus a sign built from it and the app key, sent as an
 * authenticated GET on a worker thread. There is no listener: onPostExecute on the main thread
 * updates PkSdkData and sends a GIFT_STATUS_CHANGED broadcast carrying TAG_STATUS. Network
 * failures, non-zero codes and JSON errors end with no broadcast and no stored change.
 */
package com.britemex.sdk.httptask;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.britemex.sdk.PkMessageStatusReceiver;
import com.britemex.sdk.PkSdkCore;
import com.britemex.sdk.PkSdkException;
import com.britemex.sdk.constant.PkInternalCode;
import com.britemex.sdk.entity.PkAppInfo;
import com.britemex.sdk.support.PkHttpClientUtil;
import com.britemex.sdk.support.PkSdkData;
import com.britemex.sdk.support.PkUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PkCheckNewGift extends AsyncTask<String, Void, String> {

	/**
	 * Checked only in onPostExecute; when set, neither the stored id nor the broadcast is touched.
	 */
	private boolean mIsStopped = false;
	private Context mContext;

	public PkCheckNewGift(Context context) {
		mContext = context;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			PkAppInfo appInfo = PkSdkCore.getInstance().getAppInfo();
			Map<String, String> map = new HashMap<String, String>();
			map.put("app_id", appInfo.getAppId());
			// At this point the map holds only app_id, so that single entry is what PkUtils.sign
			// receives; the sign entry itself is added after.
			map.put("sign",
					PkUtils.sign(map, appInfo.getAppKey()));
			result = PkHttpClientUtil.getAndHead("https://api.gameservice.example/api/game/gift/newest",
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
		JSONObject data = null;
		String giftId = null;
		// An empty response leads to no broadcast, since only the code-0 path below sends one.
		if (TextUtils.isEmpty(result)) {
			code = PkInternalCode.NETWORK_ERROR;
		} else {
			try {
				JSONObject jsonObj = new JSONObject(result);
				code = jsonObj.getInt("code");
				if (code == 0) {
					// A missing "data" object throws JSONException, caught below: no broadcast.
					data = jsonObj.getJSONObject("data");
					giftId = data.optString("giftId");
					// The status stays NO_NEW_MESSAGE (no newer gift) when giftId is empty or not
					// greater than the stored id.
					int status = PkMessageStatusReceiver.NO_NEW_MESSAGE;
					int latestGiftId;
					if (!TextUtils.isEmpty(giftId)) {
						// giftId must be a decimal integer string; a non-numeric value throws
						// NumberFormatException, which the JSONException handler does not catch.
						latestGiftId = Integer.parseInt(giftId);
						int oldGiftId = PkSdkData.getLatestGiftId(mContext);
						// Example: stored 12 and server 15 marks the update and sets
						// HAS_NEW_MESSAGE; server 10 keeps NO_NEW_MESSAGE. A stored -1 counts as
						// new.
						if (oldGiftId == -1 || latestGiftId > oldGiftId) {
							// 礼包信息已更新
							PkSdkData.saveGiftUpdatedStatus(mContext, true);
							status = PkMessageStatusReceiver.HAS_NEW_MESSAGE;
						}
						// Saved for every non-empty id, even a lower one, so the stored value
						// follows the server rather than the highest seen.
						PkSdkData.saveLatestGiftId(mContext, latestGiftId);
					}
					// Sent for every code-0 reply with a "data" object, also when status is
					// NO_NEW_MESSAGE.
					Intent intent = new Intent(
							"com.britemex.gamecenter.GIFT_STATUS_CHANGED");
					intent.putExtra("TAG_STATUS", status);
					mContext.sendBroadcast(intent);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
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
