/*
 * Fetches the server's RSA public key and delivers it to the callback as a PublicKey object. The
 * request carries the app id plus a signature that PkUtils.sign computes from the parameters with
 * the app key, and it is sent with the stored user token. onPostExecute parses "data" with Gson
 * using dashed field names. Error codes and the stop flag work as in the sibling tasks.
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
import com.britemex.sdk.entity.PublicKey;
import com.britemex.sdk.interfaces.CallBack;
import com.britemex.sdk.support.PkHttpClientUtil;
import com.britemex.sdk.support.PkSdkData;
import com.britemex.sdk.support.PkUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PkRsaPublicKeyTask extends AsyncTask<String, Void, String> {
    private Context mContext;
    private CallBack<PublicKey> mListener;
    private boolean mIsStopped = false;

    public PkRsaPublicKeyTask(Context context, CallBack<PublicKey> listener) {
        this.mContext = context;
        this.mListener = listener;
    }

    @Override
    protected String doInBackground(String... params) {
        String content = null;
        try {
            PkAppInfo appInfo = PkSdkCore.getInstance().getAppInfo();
            Map<String, String> map = new HashMap<>();
            map.put("app_id", appInfo.getAppId());
            // The argument is evaluated before the put, so the signature covers a map holding only
            // app_id; any key added after this line would be left out of the signed data.
            map.put("sign", PkUtils.sign(map, appInfo.getAppKey()));
            content = PkHttpClientUtil.getAndHead("https://sdk.example/api/facility/rsa/public-key", PkSdkData.getMyToken(mContext), map, null);
        } catch (PkSdkException e) {
            e.printStackTrace();
        }
        return content;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (mIsStopped) return;
        int code = -1;
        String data = null;
        PublicKey publicKey = null;
        if (TextUtils.isEmpty(result)) {
            code = PkInternalCode.NETWORK_ERROR;
        } else {
            try {
                JSONObject jsonObj = new JSONObject(result);
                code = jsonObj.getInt("code");
                // Only code 0 parses "data". A missing "data" gives an empty string, which Gson
                // turns into a null PublicKey that is still passed to onTaskFinished.
                if (code == 0) {
                    data = jsonObj.optString("data");
                    Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_DASHES).create();
                    publicKey = gson.fromJson(data, PublicKey.class);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                code = PkInternalCode.JSON_ERROR;
            }
        }
        if (code == 0) {
            mListener.onTaskFinished(publicKey);
        } else {
            mListener.onFailed(code);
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
}
