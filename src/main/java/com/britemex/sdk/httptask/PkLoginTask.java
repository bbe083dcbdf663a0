/*
 * Runs one of four login flows chosen by the type given to the constructor, each with its own
 * parameter layout and endpoint. On the main thread it records the outcome in PkSdkData before
 * reporting the code to the account callback. Success stores username, token, user id, expiry and
 * logged-in flags. Any other code clears the token and logged-in flag, and a failed shared-token
 * login also deletes the saved recent-login file. Calling setIsStopped(true) before onPostExecute
 * skips both the bookkeeping and the callback.
 */
package com.britemex.sdk.httptask;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.britemex.sdk.PkSdkCore;
import com.britemex.sdk.PkSdkException;
import com.britemex.sdk.PkSdkProtocol;
import com.britemex.sdk.constant.PkInternalCode;
import com.britemex.sdk.support.PkHttpClientUtil;
import com.britemex.sdk.support.PkSdcardData;
import com.britemex.sdk.support.PkSdkData;
import com.britemex.sdk.ui.PkAccountActivity;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 完成用户登录请求的异步任务
 */
public class PkLoginTask extends AsyncTask<String, Void, String> {
	/**
	 * Login type values compared in doInBackground; a type outside 1..4 sends no request and ends
	 * as a network error.
	 */
	public static final int MOBILE_LOGIN = 1; // 手机登录
	public static final int AUTO_LOGIN = 2; // 自动登录
	public static final int PUBLIC_TOKEN_LOGIN = 3; // 免登
	public static final int ACCOUNT_LOGIN = 4; // 普通账号登录

	private Context mContext;
	private PkAccountActivity.OnAccountCallback mAccountCallback;
	private boolean mIsStopped = false;
	/**
	 * Set from params[0] for the mobile, auto and shared-token types and saved as the username on
	 * success; account login leaves it null.
	 */
	private String mMobile;
	private String mSMS;
	/**
	 * Set only for ACCOUNT_LOGIN and saved as the username on success.
	 */
	private String usernsme;
	private int mLoginType;

	public PkLoginTask(Context context, final PkAccountActivity.OnAccountCallback accountCallback, int type) {
		mContext = context;
		mAccountCallback = accountCallback;
		mLoginType = type;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;// 联网，得到服务器传回的登录信息
		String appkey = PkSdkCore.getInstance().getAppInfo().getAppKey();
		try {
			// params layout per type is mobile {mobile, smsCode}, auto {mobile, token},
			// shared-token {mobile, token} and account {username, password, rsaKeyId}; a shorter
			// array throws outside the catch.
			if (mLoginType  == MOBILE_LOGIN) {
				mMobile = params[0];
				mSMS = params[1];
				HashMap<String, String> map = PkSdkProtocol.wrapMobileLoginParams(mContext, mMobile, mSMS, appkey);
				result = PkHttpClientUtil.get("https://sdk.game-portal.example/api/user/login/sms-captcha", map);
			} else if (mLoginType  == AUTO_LOGIN) {
				mMobile = params[0];
				String token = params[1];
				HashMap<String, String> map = PkSdkProtocol.wrapAutoLoginParams(mContext, token, appkey);
				// The token is passed to getAndHead as well as to wrapAutoLoginParams.
				result = PkHttpClientUtil.getAndHead("https://sdk.game-portal.example/api/user/login/token", token, map, null);
			} else if (mLoginType  == PUBLIC_TOKEN_LOGIN) {
				mMobile = params[0];
				String token = params[1];
				HashMap<String, String> map = PkSdkProtocol.wrapPublicTokenLoginParams(mContext, mMobile, token, appkey);
				result = PkHttpClientUtil.get("https://sdk.game-portal.example/api/user/login/shared-token", map);
			} else if (mLoginType  == ACCOUNT_LOGIN) {
				usernsme = params[0];
				String password = params[1];
				String rsaKeyId = params[2];
				HashMap<String, String> map = PkSdkProtocol.wrapAccountLoginParams(mContext, usernsme, password, rsaKeyId);
				result = PkHttpClientUtil.get("https://sdk.game-portal.example/api/user/login/username", map);
			}
		} catch (PkSdkException e) {
			e.printStackTrace();
			// Returning null here makes onPostExecute treat the failure as a network error.
			return null;
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (mIsStopped) {
			return;
		}
		int loginCode = -1;
		JSONObject data = null;
		// 10004 also goes through the save-or-clear branch below, so an empty reply clears the
		// saved token before the callback.
		if (TextUtils.isEmpty(result)) {
			loginCode = PkInternalCode.NETWORK_ERROR;
		} else {
			try {
				JSONObject jsonObj = new JSONObject(result);
				loginCode = jsonObj.getInt("code");
				if (loginCode == PkInternalCode.LOGIN_SUCCESS) {
					data = jsonObj.optJSONObject("data");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				loginCode = PkInternalCode.JSON_ERROR;
			}
		}
		if (loginCode == PkInternalCode.LOGIN_SUCCESS) {
			if(!TextUtils.isEmpty(mMobile)) {
				PkSdkData.saveUsername(mContext, mMobile);
			}
			if(!TextUtils.isEmpty(usernsme)) {
				PkSdkData.saveUsername(mContext, usernsme);
			}
			PkSdkData.saveMyToken(mContext, data.optString("token"));
			PkSdkData.saveUserId(mContext, data.optString("user-id"));
			// optLong yields 0 if token-expired-in is missing, and that 0 is stored as the expiry.
			PkSdkData.saveTokenExpiredTime(mContext, data.optLong("token-expired-in"));
			PkSdkData.saveIsLogined(mContext, true);
			PkSdkData.saveAutoLoginState(mContext, true);
		} else {
			// Every non-success code, including JSON_ERROR, marks the user as logged out.
			PkSdkData.saveMyToken(mContext, "");
			PkSdkData.saveIsLogined(mContext, false);
			//清除自动登录文件
			if(PUBLIC_TOKEN_LOGIN == mLoginType) {
				PkSdcardData.deleteLatelyUserLoginFile();
			}
		}
		// The stopped flag is checked again before the callback. A task stopped before this method
		// ran already returned at the first check, before any state was saved.
		if (mIsStopped) {
			return;
		}
		mAccountCallback.onTaskFinish(loginCode);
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
