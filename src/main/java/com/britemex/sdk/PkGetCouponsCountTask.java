/*
 * Fetches, on a background thread, how many coupons the saved user may use, and hands the raw
 * server text to a callback on the UI thread. doInBackground builds the request from the stored
 * user id. onPostExecute passes the text on unless setIsStopped(true) was called before the task
 * finished.
 */
package com.britemex.sdk;

import android.content.Context;
import android.os.AsyncTask;

import com.britemex.sdk.support.PkHttpClientUtil;
import com.britemex.sdk.support.PkSdkData;

/**
 * 获取当前用户可使用优惠券的数量
 */
public class PkGetCouponsCountTask extends AsyncTask<String, Void, String> {
    private Context mContext;
    private PkSdkCore.OnTaskFinishCallback mOnCouponsCallback;
    private boolean mIsStopped = false;

    public PkGetCouponsCountTask(Context context, PkSdkCore.OnTaskFinishCallback callback) {
        mContext = context;
        mOnCouponsCallback = callback;
    }

    @Override
    protected String doInBackground(String... params) {
        // Starts empty, so a request that throws yields "" rather than null.
        String result = "";
        try {
            String url = "http://api.gamehub.example/index.php/pay/get_count?user_id=" + PkSdkData.getUserId(mContext);
            result = PkHttpClientUtil.get(url);        //访问server，获取可以使用的优惠券信息
        } catch (PkSdkException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        // Turns a null from the HTTP helper into "", so the callback never receives null.
        if (result == null) {
            result = "";
        }
        // A stopped task gets no callback, even though the request already ran.
        if (mIsStopped) {
            return;
        }
        if (mOnCouponsCallback != null) {
            mOnCouponsCallback.onTaskFinish(result);
        }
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
}
