/*
 * Registers a new account. The Register object becomes request parameters, which are posted as
 * JSON to a URL whose query string carries the app id, stage, device and channel. The reply's
 * "data" is parsed into a Token for the callback. doInBackground runs on a worker thread and
 * onPostExecute on the UI thread, where a stop flag set through setIsStopped skips the callback.
 * Errors follow the sibling tasks: NETWORK_ERROR for an empty body, JSON_ERROR for unparsable
 * JSON, otherwise the server code.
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
import com.britemex.sdk.PkSdkProtocol;
import com.britemex.sdk.constant.PkInternalCode;
import com.britemex.sdk.entity.Register;
import com.britemex.sdk.entity.Token;
import com.britemex.sdk.interfaces.CallBack;
import com.britemex.sdk.support.PkHttpClientUtil;
import com.britemex.sdk.support.PkSdkData;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PkRegisterTask extends AsyncTask<String, Void, String> {
    private Context mContext;
    private CallBack<Token> mListener;
    private boolean mIsStopped = false;
    private Register mRegister;

    public PkRegisterTask(Context context, CallBack<Token> listener, Register register) {
        this.mContext = context;
        this.mListener = listener;
        this.mRegister = register;
    }

    @Override
    protected String doInBackground(String... params) {
        String content = null;
        try {
            Map<String, String> map = PkSdkProtocol.wrapRegisterParams(mRegister);
            Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_DASHES).create();
            // getUrl is evaluated here, on the worker thread, so its PkSdkData reads happen off
            // the UI thread.
            content = PkHttpClientUtil.postJson(getUrl(),PkSdkData.getMyToken(mContext),  gson.toJson(map), null);
        } catch (PkSdkException e) {
            e.printStackTrace();
        }
        return content;
    }

    /**
     * Builds the query by plain concatenation in a fixed order. For app id 7, stage 1, device "a
     * b" and channel 3, it ends in ?app_id=7&stage=1&device=a+b&channel=3.
     */
    private String getUrl() {
        String url = "https://sdk.example/api/user/register";
        try {
            url += "?app_id=" + PkSdkCore.getInstance().getAppInfo().getAppId();
            url += "&stage=" + PkSdkData.getStage(mContext);
            // Only the device value is URL-encoded. The other three values are inserted as
            // returned, so an & or = inside them would split the query.
            url += "&device=" + URLEncoder.encode(PkSdkData.getIMIEAndDID(mContext), "utf-8");
            url += "&channel=" + PkSdkData.getGameChanel(mContext);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return url;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (mIsStopped) return;
        int code = -1;
        String data = null;
        Token token = null;
        if (TextUtils.isEmpty(result)) {
            code = PkInternalCode.NETWORK_ERROR;
        } else {
            try {
                JSONObject jsonObj = new JSONObject(result);
                code = jsonObj.getInt("code");
                if (code == 0) {
                    data = jsonObj.optString("data");
                    Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_DASHES).create();
                    // The parsed Token may be null when "data" is missing, yet code 0 still passes
                    // it to onTaskFinished.
                    token = gson.fromJson(data, Token.class);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                code = PkInternalCode.JSON_ERROR;
            }
        }
        if (code == 0) {
            mListener.onTaskFinished(token);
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
