/*
 * Posts an analytics event, given as a ready-made JSON string, to the event endpoint with the
 * user's token. The body is sent unchanged on a worker thread. onPostExecute on the main thread
 * calls onSuccess for code 0, or onFailed with the server or internal code. No signing or
 * parameter wrapping is done here, so the caller's string must already be the full JSON body.
 */
package com.britemex.sdk.httptask;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.britemex.sdk.PkSdkException;
import com.britemex.sdk.constant.PkInternalCode;
import com.britemex.sdk.interfaces.OnProcessListener;
import com.britemex.sdk.support.PkHttpClientUtil;
import com.britemex.sdk.support.PkSdkData;

import org.json.JSONException;
import org.json.JSONObject;

public class PkEventReportTask extends AsyncTask<String, Void, String> {

    private boolean mIsStopped = false;
    private Context mContext;
    private OnProcessListener mListener;

    public PkEventReportTask(Context context, OnProcessListener listener) {
        mContext = context;
        mListener = listener;
    }

    @Override
    protected String doInBackground(String... params) {
        String result = null;
        try {
            // params[0] is sent as is, with no checks; an empty array throws an index error
            // outside the handler.
            String jsonData = params[0];
            result = PkHttpClientUtil.postJson("https://api.gameservice.example/api/analytics/event", PkSdkData.getMyToken(mContext),
                    jsonData, null);
        } catch (PkSdkException e) {
            e.printStackTrace();
        }
        // Null after a PkSdkException, which becomes NETWORK_ERROR in onPostExecute.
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
        String data = null;
        if (TextUtils.isEmpty(result)) {
            code = PkInternalCode.NETWORK_ERROR;
        } else {
            try {
                JSONObject jsonObj = new JSONObject(result);
                // Only "code" is read; a reply without it yields JSON_ERROR even though a body
                // arrived.
                code = jsonObj.getInt("code");
            } catch (JSONException e) {
                e.printStackTrace();
                code = PkInternalCode.JSON_ERROR;
            }
        }
        if (code == 0) {
            // Reached only for code 0; a task flagged stopped calls neither this nor onFailed.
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

}
