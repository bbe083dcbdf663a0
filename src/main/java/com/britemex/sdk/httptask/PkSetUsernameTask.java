/*
 * Binds a username and password to the current account. execute takes the username and then the
 * password, PkSdkProtocol builds the parameter map, and the map is posted as JSON with the stored
 * user token. Only the reply's numeric code is examined. The callback gets onTaskFinished or
 * onFailed, unless the stop flag is set.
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

public class PkSetUsernameTask extends AsyncTask<String, Void, String> {
    private Context mContext;
    private CallBack<Integer> mListener;
    private boolean mIsStopped = false;

    public PkSetUsernameTask(Context context, CallBack<Integer> listener) {
        this.mContext = context;
        this.mListener = listener;
    }

    @Override
    protected String doInBackground(String... params) {
        String content = null;
        try {
            String username = params[0];
            // Both arguments are required; with fewer, the array access throws before the request
            // is built.
            String password = params[1];
            Map<String, String> map = PkSdkProtocol.wrapSetUsernameParams(username, password);
            Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_DASHES).create();
            content = PkHttpClientUtil.postJson("https://sdk.example/api/user/bind/username", PkSdkData.getMyToken(mContext), gson.toJson(map), null);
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
        // An empty body or a PkSdkException gives NETWORK_ERROR, and malformed JSON or a missing
        // integer "code" gives JSON_ERROR. Otherwise the server code is passed through.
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
            // The success value is always 0, since this branch runs only when code equals 0.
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
