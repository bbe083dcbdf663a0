/*
 * Resets a forgotten password. execute takes the username, SMS code, new password and key id,
 * which PkSdkProtocol turns into a parameter map sent as JSON with the stored user token. The
 * reply is reduced to its numeric code. The callback then receives onTaskFinished or onFailed,
 * unless setIsStopped(true) was called first.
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
import com.britemex.sdk.interfaces.CallBack;
import com.britemex.sdk.support.PkHttpClientUtil;
import com.britemex.sdk.support.PkSdkData;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PkRetrieveTask extends AsyncTask<String, Void, String> {
    private Context mContext;
    private CallBack<Integer> mListener;
    private boolean mIsStopped = false;

    public PkRetrieveTask(Context context, CallBack<Integer> listener) {
        this.mContext = context;
        this.mListener = listener;
    }

    @Override
    protected String doInBackground(String... params) {
        String content = null;
        try {
            String username = params[0];
            String sms = params[1];
            String newPassword = params[2];
            // All four arguments are required in this order; with fewer than four, the array
            // access throws before any request is made.
            String keyId = params[3];
            Map<String, String> map = PkSdkProtocol.wrapRetrieveParams(username, sms, newPassword, keyId);
            Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_DASHES).create();
            // Sent as a PUT with a JSON body.
            content = PkHttpClientUtil.putJson("https://sdk.example/api/user/password/retrieve", PkSdkData.getMyToken(mContext), gson.toJson(map), null);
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
        // An empty body, including the null after a PkSdkException, means NETWORK_ERROR; a reply
        // lacking an integer "code" means JSON_ERROR.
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
        if (code == 0) {
            // Inside this branch code is always 0, so success always delivers the Integer 0.
            mListener.onTaskFinished(code);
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
