/*
 * Uploads the player's role name (params[0]) and server name (params[1]) on a background thread.
 * The response is returned but onPostExecute does nothing with it. Stopping the task therefore
 * changes nothing visible.
 */
package com.britemex.sdk;

import android.content.Context;
import android.os.AsyncTask;

import com.britemex.sdk.support.PkHttpClientUtil;

import java.util.HashMap;

/**
 * 上报角色的服务器和角色名
 */
public class PkReportRoleInfoTask extends AsyncTask<String, Void, String> {
	private Context mContext;
	private boolean mIsStopped = false;
	private String mRoleName;
	private String  mServerName;
	public PkReportRoleInfoTask(Context context) {
		mContext = context;
	}
	
	@Override
	protected String doInBackground(String... params) {
		mRoleName = params[0];
		mServerName = params[1];
		HashMap<String, String> rolesParams = PkSdkProtocol.wrapRoleInfo(mContext, mRoleName, mServerName);
		try {
			// A network failure is printed and the task returns null.
			return PkHttpClientUtil.post("http://api.gamehub.example/index.php/user_center/save_role_info", rolesParams);
		} catch (PkSdkException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (mIsStopped) {
			return;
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
