/*
 * Logs in on a background thread, either with a mobile number and SMS code or with a saved token,
 * then stores or clears session data and reports a result code. The login type given to the
 * constructor decides what doInBackground reads. In both modes params[0] is the mobile number;
 * params[1] is the SMS code or the token. onPostExecute parses the server's JSON code and saves or
 * clears session data. It then calls the account callback unless the task was marked stopped.
 */
package com.britemex.sdk;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.britemex.sdk.constant.PkInternalCode;
import com.britemex.sdk.support.PkHttpClientUtil;
import com.britemex.sdk.support.PkSdkData;
import com.britemex.sdk.ui.PkAccountActivity;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录
 */
public class PkLoginTask extends AsyncTask<String, Void, String> {
    private Context mContext;
    private String mMobile;
    private String mSMS;
    private PkAccountActivity.OnAccountCallback mAccountCallback;
    private boolean mIsStopped = false;
    /**
     * Expected to be LOGIN or AUTO_LOGIN; any other value sends no request, leaving the result
     * null, which onPostExecute treats as a network error.
     */
    private int mLoginType;//登录类型，自动登录，手机登录。
    public static final int LOGIN = 1;
    public static final int AUTO_LOGIN = 2;

    public PkLoginTask(Context context, PkAccountActivity.OnAccountCallback accountCallback, int logintype) {
        mContext = context;
        mAccountCallback = accountCallback;
        mLoginType = logintype;
    }

    @Override
    protected String doInBackground(String... params) {
        String result = null;
        String appkey = PkSdkCore.getInstance().getAppInfo().getAppKey();
        try {
            if (mLoginType == LOGIN) { //手机号登录
                mMobile = params[0];
                mSMS = params[1];
                HashMap<String, String> loginParams= PkSdkProtocol.wrapMobileLoginParams(mContext, mMobile, mSMS, appkey);
                result = PkHttpClientUtil.get("https://api.gamehub.example/api/user/login/sms-captcha", loginParams);
            } else if (mLoginType == AUTO_LOGIN) { //自动登录
                mMobile = params[0];
                String token = params[1];
                HashMap<String, String> loginParams= PkSdkProtocol.wrapAutoLoginParams(mContext,token, appkey);
                result = PkHttpClientUtil.autoLogin("https://api.gamehub.example/api/user/login/token",token ,loginParams,null);
            }
        } catch (PkSdkException e) {
            e.printStackTrace();
            return null;
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // Returning here skips all stored-state changes below, so a stopped task neither saves a
        // login nor clears the existing token.
        if (mIsStopped) {
            return;
        }
        // A placeholder only; each branch below overwrites it.
        int code = -1;
        String stoken = "";
        JSONObject data=null;
        if (TextUtils.isEmpty(result)) {  //服务器返回的数据为空
            code = PkInternalCode.NETWORK_ERROR;
        } else {
            try {
                // getInt throws when "code" is missing or not numeric, which lands in the catch
                // and becomes JSON_ERROR; "data" is read only for a success code.
                JSONObject jsonObject = new JSONObject(result);
                code = jsonObject.getInt("code");
                if(code==PkInternalCode.LOGIN_SUCCESS){
                     data=jsonObject.optJSONObject("data");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                code = PkInternalCode.JSON_ERROR;
            }
        }
        // On success, token and "user-id" come from the data object; optString yields "" for
        // absent keys. The username saved is the mobile number passed in params[0].
        if (code == PkInternalCode.LOGIN_SUCCESS) {      // 登录成功，保存信息
            PkSdkData.saveUsername(mContext, mMobile);
            PkSdkData.saveMyToken(mContext, data.optString("token"));
            PkSdkData.saveUserId(mContext, data.optString("user-id"));
            PkSdkData.saveIsLogined(mContext, true);
        } else {   //登录失败，清空token和登录状态
            // Any non-success code, including network and JSON errors, wipes the saved token and
            // marks the user as logged out.
            PkSdkData.saveMyToken(mContext, "");
            PkSdkData.saveIsLogined(mContext, false);
        }
        // By this point the stored state above has already been written; this check skips only the
        // callback.
        if (mIsStopped) {
            return;
        }
        mAccountCallback.onTaskFinish(code);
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
     * 向服务器端报告取消行为。
     */
    private void reportCancel(final String couponsId) {
        // Posts the coupon id on its own thread, outside the AsyncTask, so it does not wait for or
        // affect the login result; failures are only printed.
        new Thread(new Runnable() {

            @Override
            public void run() {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("coupons_id", couponsId);
                try {
                    PkHttpClientUtil.post("http://api.gamehub.example/index.php/pay/report_cancel", params);
                } catch (PkSdkException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
