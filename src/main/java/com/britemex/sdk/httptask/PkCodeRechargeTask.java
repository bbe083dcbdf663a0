/*
 * Redeems a recharge code for a user and reports only success or a failure code through
 * OnProcessListener. The user id and code go through PkSdkProtocol into the parameters of an
 * authenticated GET made on a worker thread. onPostExecute on the main thread maps an empty body
 * to NETWORK_ERROR and a malformed body or missing "code" to JSON_ERROR. It calls onSuccess only
 * when code is 0, and the reply's data is not read. Setting the stopped flag before the reply
 * arrives drops that callback.
 */
package com.britemex.sdk.httptask;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.britemex.sdk.PkSdkException;
import com.britemex.sdk.PkSdkProtocol;
import com.britemex.sdk.constant.PkInternalCode;
import com.britemex.sdk.interfaces.OnProcessListener;
import com.britemex.sdk.support.PkHttpClientUtil;
import com.britemex.sdk.support.PkSdkData;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PkCodeRechargeTask extends AsyncTask<String, Void, String> {

	private boolean mIsStopped = false;
	private Context mContext;
	private OnProcessListener mListener;

	public PkCodeRechargeTask(Context context, OnProcessListener listener) {
		mContext = context;
		mListener = listener;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			// params[0] is the user id and params[1] the code to redeem; both are required, as a
			// shorter array throws outside the PkSdkException handler.
			String userId = params[0];
			String code = params[1];
			HashMap<String, String> map = PkSdkProtocol.wrapCodeRechargeParams(
					userId, code);
			result = PkHttpClientUtil.getAndHead("https://api.gameservice.example/pay/coupons_exchange?",
					PkSdkData.getMyToken(mContext), map, null);
		} catch (PkSdkException e) {
			e.printStackTrace();
		}
		// Null here, after a PkSdkException, is reported as NETWORK_ERROR.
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
		if (TextUtils.isEmpty(result)) {
			code = PkInternalCode.NETWORK_ERROR;
		} else {
			try {
				JSONObject jsonObj = new JSONObject(result);
				// Any non-zero server value goes to onFailed as is, so listeners receive server
				// codes and the internal NETWORK_ERROR and JSON_ERROR through the same method.
				code = jsonObj.getInt("code");
			} catch (JSONException e) {
				e.printStackTrace();
				code = PkInternalCode.JSON_ERROR;
			}
		}
		if (code == 0) {
			mListener.onSuccess();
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
