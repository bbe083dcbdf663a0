/*
 * Requests a token for the device and hands it to the callback as a Token object. Unlike the
 * sibling tasks, the caller supplies the token sent with the request as the first execute
 * argument. The app key read from PkSdkCore is passed to PkSdkProtocol to build the query.
 * onPostExecute builds the Token by hand from the "data" object rather than through Gson, and a
 * set stop flag suppresses the callback.
 */
package com.britemex.sdk.httptask;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.britemex.sdk.PkSdkCore;
import com.britemex.sdk.PkSdkException;
import com.britemex.sdk.PkSdkProtocol;
import com.britemex.sdk.constant.PkInternalCode;
import com.britemex.sdk.entity.Token;
import com.britemex.sdk.interfaces.CallBack;
import com.britemex.sdk.support.PkHttpClientUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PkPublicTokenTask extends AsyncTask<String, Void, String> {
    private CallBack<Token> mCallback;
    private Context mContext;
    private boolean mIsStopped = false;

    public PkPublicTokenTask(Context mContext, CallBack<Token> callBack) {
        this.mCallback = callBack;
        this.mContext = mContext;
    }

    @Override
    protected String doInBackground(String... params) {
        String content = null;
        String appkey = PkSdkCore.getInstance().getAppInfo().getAppKey();
        try {
            // The token sent with this request comes from execute's first argument, not from
            // PkSdkData.
            String token = params[0];
            HashMap<String, String> map = PkSdkProtocol.wrapPublicTokenParams(mContext, appkey);
            content = PkHttpClientUtil.getAndHead("https://sdk.example/api/user/device/mobile/token", token, map, null);
        } catch (PkSdkException e) {
            e.printStackTrace();
        }
        return content;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (mIsStopped) {
            return;
        }
        int code = -1;
        JSONObject data = null;
        // An empty body leaves code at -1, so that failure reaches onFailed as -1 rather than
        // NETWORK_ERROR.
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject jsonObj = new JSONObject(result);
                // optInt returns 0 when "code" is absent or not a number, so a reply such as
                // {"data":{...}} with no code still counts as success.
                code = jsonObj.optInt("code");
                if (code == 0) {
                    data = jsonObj.optJSONObject("data");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                code = PkInternalCode.JSON_ERROR;
            }
        }
        // Success depends on data being a JSON object. {"code":0} alone, or a "data" that is a
        // string or array, fails, and onFailed receives 0.
        if (null != data) {
            String token = data.optString("token");
            // Missing fields fall back to defaults: optLong gives 0 for the expiry, and optString
            // gives "" for the token and the mobile.
            long expiredIn = data.optLong("token-expired-in");
            String mobile = data.optString("mobile");
            Token tokenObj = new Token();
            tokenObj.setToken(token);
            tokenObj.setTokenExpiredIn(expiredIn);
            tokenObj.setMobile(mobile);
            mCallback.onTaskFinished(tokenObj);
        } else {
            mCallback.onFailed(code);
        }
    }

    public void setIsStopped(boolean stopped) {
        mIsStopped = stopped;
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
                    PkHttpClientUtil.post("https://sdk.example/index.php/pay/report_cancel", map);
                } catch (PkSdkException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
