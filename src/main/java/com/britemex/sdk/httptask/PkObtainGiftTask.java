/*
 * Claims one gift code for the current user. The Gift given to the constructor is turned into
 * request parameters, posted as a JSON body with the stored user token, and the server's reply is
 * reduced to a success or failure call on OnProcessListener. Only the reply's numeric code is
 * read, and any data it carries is ignored. setIsStopped(true) before completion silences the
 * listener.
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
import com.britemex.sdk.entity.Gift;
import com.britemex.sdk.interfaces.OnProcessListener;
import com.britemex.sdk.support.PkHttpClientUtil;
import com.britemex.sdk.support.PkSdkData;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PkObtainGiftTask extends AsyncTask<String, Void, String> {
    public Context mContext;
    public OnProcessListener mListener;
    private boolean mIsStopped = false;
    /**
     * Gift whose data becomes the request body; it is read only in doInBackground, on the worker
     * thread.
     */
    private Gift mGift;

    public PkObtainGiftTask(Context context, OnProcessListener listener,Gift gift) {
        this.mContext = context;
        this.mListener = listener;
        this.mGift = gift;
    }

    @Override
    protected String doInBackground(String... params) {
        String content = null;
        try {
            Map<String, String> map = PkSdkProtocol.wrapObtainGiftParams(mGift);
            // Gson's naming policy renames object fields, not map keys, so the keys chosen by
            // wrapObtainGiftParams go out unchanged.
            Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_DASHES).create();
            content = PkHttpClientUtil.postJson("https://sdk.example/api/game/gift/code/obtain", PkSdkData.getMyToken(mContext), gson.toJson(map), null);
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
        // An empty body gives NETWORK_ERROR. A body that is not JSON, or that lacks an integer
        // "code", gives JSON_ERROR. Otherwise the server's own code is kept.
        if (TextUtils.isEmpty(result)) {
            code = PkInternalCode.NETWORK_ERROR;
        } else {
            try {
                JSONObject jsonObj = new JSONObject(result);
                code = jsonObj.getInt("code");
            } catch (JSONException e) {
                e.printStackTrace();
                code = PkInternalCode.JSON_ERROR;
            }
        }
        // Every non-zero code, whether from the server or internal, goes to onFailed unchanged, so
        // listeners see both kinds through the same call.
        if (code == 0) {
            mListener.onSuccess();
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
