/*
 * Sends the player's role name and server name to the server as a form POST in the background and
 * reports nothing back. execute takes the role name, then the server name. doInBackground returns
 * the response, but onPostExecute does nothing with it, and a PkSdkException is only printed.
 */
package com.britemex.sdk.httptask;

import android.content.Context;
import android.os.AsyncTask;

import com.britemex.sdk.PkSdkException;
import com.britemex.sdk.PkSdkProtocol;
import com.britemex.sdk.support.PkHttpClientUtil;

import java.util.HashMap;

public class PkReportRoleInfoTask extends AsyncTask<String, Void, String> {
    private Context mContext;
    private String mRoleName;
    private String mServerName;
    private boolean mIsStopped = false;

    public PkReportRoleInfoTask(Context context) {
        this.mContext = context;
    }

    @Override
    protected String doInBackground(String... params) {
        // Both arguments are required in this order, and together with the context they go to
        // PkSdkProtocol.wrapRoleInfo.
        mRoleName = params[0];
        mServerName = params[1];
        HashMap<String, String> map = PkSdkProtocol.wrapRoleInfo(mContext, mRoleName, mServerName);
        String content = null;
        try {
            content = PkHttpClientUtil.post("https://sdk.example/index.php/user_center/save_role_info", map);
        } catch (PkSdkException e) {
            e.printStackTrace();
        }
        return content;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (mIsStopped) return;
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
