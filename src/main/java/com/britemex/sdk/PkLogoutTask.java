/*
 * Sends a logout request with the caller's token on a background thread and passes the server's
 * numeric code to a LogoutCallback. params[0] must hold the token. onPostExecute parses the JSON
 * code and calls onTaskFinshed unless setIsStopped(true) was called first. No stored session data
 * is changed here.
 */
package com.britemex.sdk;

import android.content.Context;
import android.os.AsyncTask;

import com.britemex.sdk.interfaces.LogoutCallback;
import com.britemex.sdk.support.PkHttpClientUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PkLogoutTask extends AsyncTask<String, Void, String> {
    private Context mContext;
    private LogoutCallback mCallback;
    private boolean mIsStopped = false;

    public PkLogoutTask(Context context, LogoutCallback callback) {
        mContext = context;
        mCallback = callback;
    }

    @Override
    protected String doInBackground(String... params) {
        // Stays null when the request throws, which onPostExecute reports as -1.
        String result = null;
        String appkey = PkSdkCore.getInstance().getAppInfo().getAppKey();
        try {
            String token = params[0];
            HashMap<String, String> logoutParams = PkSdkProtocol.wraplogoutParams(mContext, appkey);
            result = PkHttpClientUtil
                    .logout("https://api.gamehub.example/api/user/logout", token, logoutParams, null);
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
        // -1 reaches the callback when the result is null or not valid JSON. If the JSON lacks
        // "code", optInt gives 0 instead, so {} reports 0.
        int code = -1;
        JSONObject jsonObj;
        try {
            // 请求失败时result为null
            if (result != null) {
                jsonObj = new JSONObject(result);
                code = jsonObj.optInt("code");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mCallback.onTaskFinshed(code);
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
        // Runs on a separate thread so the blocking POST does not occupy the caller; errors are
        // only printed.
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
