/*
 * Lets JavaScript in a web page call into the SDK: it reads the SDK core's state and stored login
 * data, and it shows toasts, copies to the clipboard and starts activities. The activity and web
 * view are fixed at construction, and every bridged method acts on that activity. Methods marked
 * @JavascriptInterface are called on a WebView background thread, so gotoForum posts its activity
 * start to the main looper.
 */
package com.britemex.sdk;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.britemex.sdk.constant.PkConstant;
import com.britemex.sdk.support.PkSdkData;
import com.britemex.sdk.support.PkUtils;
import com.britemex.sdk.ui.PkWebViewActivity;
import com.britemex.sdk.ui.widget.PkWebViewLayout;

/**
 * @description:JS交互接口
 */
public class PkJsCallAndroid {

	/**
	 * Name for registering this bridge with a web view; PkMyWebViewJS declares the same value.
	 */
	public static final String JS_INTERFACE_TAG = "JsGameCenter";
	public static final String PAY_ALIPAY = "alipay";
	public static final String PAY_TENPAY = "tenpay";
	public static final String PAY_UPMP = "upmp"; 
	public static final String PAY_YI_DONG = "szx";//中国移动
	public static final String PAY_LIAN_TONG = "unicom";//中国联通
	public static final String PAY_DIAN_XIN = "telecom";//中国电信
	public static final String PAY_JUNNET = "junnet";//骏网一卡通
	public static final String PAY_SHENG_DA = "shengda";//盛大
	public static final String PAY_ZHENG_TU = "zhengtu";//征途
	public static final String PAY_IAPPPAY = "iapppay";//爱贝币支付
	
	private Activity mActivity;
	private PkWebViewLayout mWebView;
	public PkWebViewLayout getWebView() {
		return mWebView;
	}
	
	/**
	 * Both references are kept as given; the bridged methods use mActivity for context, toasts and
	 * finishing.
	 */
	public PkJsCallAndroid(Activity activity, PkWebViewLayout webview) {
		mActivity = activity;
		mWebView = webview;
	}

	@JavascriptInterface
	public String getSDKVersionName() {
		return "2.4.0";
	}
	
	@JavascriptInterface
	public boolean isInstallApp() {
		return PkSdkCore.getInstance().IsInstallApp();
	}
	
	@JavascriptInterface
	public String getGameId() {
		return PkSdkCore.getInstance().getAppInfo().getAppId();
	}

	@JavascriptInterface
	public void jumpToApp() {
		// When the client app is missing, the user gets a toast and the download page in the
		// browser, the core re-runs its install check, and nothing is launched.
		if (!PkSdkCore.getInstance().IsInstallApp()) {
			Toast.makeText(mActivity, "请先安装PK玩客户端", Toast.LENGTH_SHORT).show();
			PkUtils.startAndroidBrowser(mActivity, "http://app.gamehub.example/h5/app/download/");
			PkSdkCore.getInstance().checkIsInstallApp();
			return;
		}
		int versionCode = PkUtils.getOtherAppVersionCode(mActivity, "com.yuwan8.britemex");
		// An installed client whose version code is below PkConstant.VALID_VERSION_CODE is treated
		// as too old, and the launch is refused.
		if(versionCode<PkConstant.VALID_VERSION_CODE){
			Toast.makeText(mActivity, "请先更新到最新APP版本", Toast.LENGTH_SHORT).show();
			return;
		}
		// Starts the client's main activity by explicit component. FLAG_ACTIVITY_NEW_TASK puts it
		// in its own task, and the extras ask for position 4 and type CUSTOMER_SERVICE.
		Intent intent = new Intent();
		ComponentName cn = new ComponentName("com.yuwan8.britemex",
				"com.yuwan8.britemex.ui.MainActivity");
		intent.setComponent(cn);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("extra.position", 4);
		intent.putExtra("extra.type", "CUSTOMER_SERVICE");
		mActivity.startActivity(intent);
	}

	@JavascriptInterface
	public void gotoForum() {
		String fourmId = PkSdkCore.getInstance().getAppInfo().getForumId();
		final String url;
		// An empty forum id, or "999", falls back to the general forum page. Any other id is
		// appended as fid, so id "120" gives ...forumdisplay&fid=120.
		if (!TextUtils.isEmpty(fourmId) && !"999".equals(fourmId)) {
			url = "http://bbs.gamehub.example/forum.php?mod=forumdisplay&fid=" + fourmId;
		} else {
			url = "http://bbs.gamehub.example/forum.php?gid=73";
		}
		// This method runs on the WebView bridge thread, so the activity start is posted to the
		// main looper.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				PkWebViewActivity.startSelf(mActivity, "论坛", url);
			}
		});
		
	}

	@JavascriptInterface
	public String getUserId() {
		return PkSdkData.getUserId(mActivity);
	}
	
	@JavascriptInterface
	public String getAccountNo() {
		String name = PkSdkData.getUsername(mActivity);
		// The fallback name is returned for both a null and an empty stored username.
		if(TextUtils.isEmpty(name)){
			name = "demo_user01";
		}
		return name;
		
	}

	@JavascriptInterface
	public boolean isInstalledMM() {
		return PkSdkCore.getInstance().isInstalledWeiXin();
	}
	
	@JavascriptInterface
	public void finishSelf() {
		mActivity.finish();
	}
	
	@JavascriptInterface
	public void showToast(String msg) {
		Toast.makeText(mActivity, msg, Toast.LENGTH_LONG).show();
	}

	/*** 订单提交成功 **/
	@JavascriptInterface
	public void submitSuccess() {
		if (mActivity != null) {
			Toast.makeText(mActivity, "提交成功", Toast.LENGTH_SHORT).show();
			mActivity.finish();
		}
	}

	/*** 把文本复制到剪切板 **/
	@JavascriptInterface
	@SuppressWarnings("deprecation")
	public void setPrimaryClip(String activationCode) {
		// Uses the older android.text.ClipboardManager, which is why deprecation warnings are
		// suppressed; setText replaces the current clipboard text.
		ClipboardManager clip = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE); // 获取剪贴板管理器
		clip.setText(activationCode);
	}

	@JavascriptInterface
	public void gotoPayPage(String type, String url) {
		
	}
	
	@JavascriptInterface
	public String getOrderInfo() {
		return null;
	}
}
