/*
 * Fetches one page of the current user's gift codes in the background and hands the parsed list to
 * a CallBack. doInBackground builds the query through PkSdkProtocol, sends it with the stored user
 * token, and returns the raw body, or null when a PkSdkException is thrown. onPostExecute turns
 * that body into either an onTaskFinished or an onFailed call. Calling setIsStopped(true) before
 * the result arrives suppresses both callbacks.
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

public class PkMyGiftTask extends AsyncTask<String, Void, String> {
    private Context mContext;
    private CallBack<GiftList> mListener;
    private boolean mIsStopped = false;

    public PkMyGiftTask(Context context,CallBack<GiftList> listener) {
        this.mContext = context;
        this.mListener = listener;
    }

    @Override
    protected String doInBackground(String... params) {
        String content = null;
        try {
            // execute must be given the page index and then the page size as integer text, so "2"
            // and "20" ask for page 2 with 20 entries; a missing or non-numeric entry throws out
            // of doInBackground, since only PkSdkException is caught.
            String pageIndex = params[0];
            String pageSize = params[1];
            HashMap<String, String> map = PkSdkProtocol.wrapMyGiftParams(Integer.parseInt(pageIndex), Integer.parseInt(pageSize));
            content = PkHttpClientUtil.getAndHead("https://sdk.example/api/game/gift/code/mine", PkSdkData.getMyToken(mContext), map, null);
        } catch (PkSdkException e) {
            e.printStackTrace();
        }
        return content;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // Checked on the UI thread before any parsing, so a stopped task reports neither success
        // nor failure.
        if (mIsStopped) return;
        int code = -1;
        String data = null;
        GiftList giftList = null;
        // An empty or null body, including the null returned after a PkSdkException, is reported
        // as NETWORK_ERROR.
        if (TextUtils.isEmpty(result)) {
            code = PkInternalCode.NETWORK_ERROR;
        } else {
            try {
                JSONObject jsonObj = new JSONObject(result);
                // getInt throws when "code" is missing or not numeric, which lands in the
                // JSONException branch as JSON_ERROR; a body that is not JSON at all ends there
                // too.
                code = jsonObj.getInt("code");
                if (code == 0) {
                    data = jsonObj.optString("data");
                    // LOWER_CASE_WITH_DASHES maps a Java field such as pageSize to the JSON key
                    // page-size, so GiftList fields are matched against the server's dashed keys.
                    Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_DASHES).create();
                    giftList = gson.fromJson(data, GiftList.class);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                code = PkInternalCode.JSON_ERROR;
            }
        }
        // Only code 0 counts as success, and giftList may still be null if "data" was absent.
        if (code == 0) {
            mListener.onTaskFinished(giftList);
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
