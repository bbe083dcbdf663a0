/*
 * JavaScript bridge for a web view with the same page-facing methods as PkJsCallAndroid, except
 * that jumpToApp fetches and installs the client APK itself when the client is missing. If the
 * download file already has content, it is installed at once; otherwise a dialog asks first, and
 * startDownload fetches the file on a worker thread. The download callbacks post message codes to
 * mHandler on the main looper, which installs the file on completion or deletes it on error. After
 * an install starts, mHandler checks every 500 ms until the app is installed (then the APK is
 * deleted) or the activity is finishing. mFile and apkLength are shared between the download
 * thread, mHandler and getProgress.
 */
package com.britemex.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.britemex.sdk.interfaces.DownloadListener;
import com.britemex.sdk.support.PkHttpClientUtil;
import com.britemex.sdk.support.PkSdcardData;
import com.britemex.sdk.support.PkSdkData;
import com.britemex.sdk.support.PkUtils;
import com.britemex.sdk.ui.PkWebViewActivity;
import com.britemex.sdk.ui.dialog.PkToastMsgAlertDialog;

import java.io.File;

/**
 * @description:JS交互接口
 */
public class PkMyWebViewJS {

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
	
	/**
	 * Message codes sent through sendHandlerMsg and dispatched in mHandler.handleMessage.
	 */
	static final int MSG_UPDATE_PROGRESS_BAR = 0x01;
	static final int MSG_STOP = 0x02;
	static final int MSG_COMPLETE = 0x03;
	static final int MSG_ERROR = 0x04;
	static final int MSG_UPDATE_APP_INSTALL_STATE = 0x05;
	
	private Activity mActivity;
	private WebView mWebView;
	/**
	 * Download target, set in jumpToApp before any download or install. apkLength stays 0 until
	 * the download listener reports a total length.
	 */
	private File mFile;
	private long apkLength;
	/**
	 * Set only by the three-argument constructor and passed to the download dialog; with the
	 * two-argument constructor it stays 0.
	 */
	private float mDensity;
	public WebView getWebView() {
		return mWebView;
	}
	
	public PkMyWebViewJS(Activity activity, WebView webview) {
		mActivity = activity;
		mWebView = webview;
	}
	public PkMyWebViewJS(Activity activity, WebView webview,float density) {
		mActivity = activity;
		mWebView = webview;
		mDensity = density;
	}
	
	@JavascriptInterface
	public boolean isInstallApp() {
		
		// Checks the package directly instead of asking the SDK core as PkJsCallAndroid does.
		return PkUtils.checkIsInstalledPackage(mActivity, "com.yuwan8.britemex");
	}
	
	@JavascriptInterface
	public boolean isInstallImmediatly() {
		// True once the download file exists and has any content, which is what lets jumpToApp
		// skip the dialog.
		File file = PkSdcardData.createAppDownloadFile();
		if(null!=file&&file.length()>0){
			return true;
		}else{
			return false;
		}
	}
	
	@JavascriptInterface
	public int getProgress() {
		int progress = 0;
		// Gives a whole percentage by double division, truncated to int. For example, 2,500,000
		// bytes of a 10,000,000-byte total gives 25. It returns 0 while there is no file or no
		// known length.
		if(null!=mFile&&apkLength>0){
			progress = (int)((double)mFile.length()/apkLength*100);
		}
		return progress;
	}
	
	@JavascriptInterface
	public String getGameId() {
		return PkSdkCore.getInstance().getAppInfo().getAppId();
	}

	@JavascriptInterface
	public void jumpToApp() {
		if (!PkSdkCore.getInstance().IsInstallApp()) {
			// mFile must be set here because both the immediate install and startDownload read it.
			mFile = PkSdcardData.createAppDownloadFile();
			if(isInstallImmediatly()){
				PkUtils.installApp(mActivity, mFile);
				// Starts the install-state check loop in mHandler.
				sendHandlerMsg(MSG_UPDATE_APP_INSTALL_STATE);
			}else{
				final PkToastMsgAlertDialog dialog = new PkToastMsgAlertDialog(mActivity);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setmTitle("提示");
				dialog.setMdensity(mDensity);
				dialog.setmContent("需下载PK玩客户端联系客服，是否马上下载?");
				dialog.setConfirmLable("下载");
				dialog.setmType("TYPE_ONE_LABLE");
				// Confirming closes the dialog first, then starts the background download.
				dialog.setmListener(new PkToastMsgAlertDialog.OnConfirmListener() {
					
					@Override
					public void onConfirm() {
						dialog.dismiss();
						startDownload();
					}
				});
				dialog.show();
			}

			// The core re-runs its install check on both branches before returning.
			PkSdkCore.getInstance().checkIsInstallApp();
			return;
		}
		// The client is present, so its main activity opens on position 4 with type
		// CUSTOMER_SERVICE and the stored username.
		PkUtils.startToAppMain(mActivity, 4, "CUSTOMER_SERVICE",  PkSdkData.getUsername(mActivity), "com.yuwan8.britemex.ui.MainActivity");
	}

	private void startDownload() {
		// The download runs off the main thread. Its callbacks run there too, so besides recording
		// the reported total length for getProgress, they only post message codes to mHandler.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				PkHttpClientUtil.download(
						"https://res.gamehub.example/package/android/client-official-latest.apk",
						"utf-8",new DownloadListener() {
							
							@Override
							public void onSuccess(long totalLengh) {
								apkLength = totalLengh;
							}
							
							@Override
							public void onFailed(int code) {
								sendHandlerMsg(MSG_ERROR);
							}
							
							@Override
							public void onComplete() {
								sendHandlerMsg(MSG_COMPLETE);
							}
						}, mFile);
			}
		}).start();
	}
	
	private void sendHandlerMsg(int what){
		// Each call builds a fresh Message; sendMessage queues it on mHandler's main looper, so
		// callers on any thread end up in handleMessage on the UI thread.
		Message message = new Message();
		message.what = what;
		mHandler.sendMessage(message);
	}
	
	@JavascriptInterface
	public String getSDKVersionName() {
		return "2.4.0";
	}
	
	@JavascriptInterface
	public void gotoForum() {
		String fourmId = PkSdkCore.getInstance().getAppInfo().getForumId();
		final String url;
		if (!TextUtils.isEmpty(fourmId) && !"999".equals(fourmId)) {
			url = "http://bbs.gamehub.example/forum.php?mod=forumdisplay&fid=" + fourmId;
		} else {
			url = "http://bbs.gamehub.example/forum.php?gid=73";
		}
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
	
	/**
	 * Bound to the main looper, so every case runs on the UI thread. As a field initializer, it
	 * exists before the constructor body runs.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_COMPLETE:
				// Installs the finished file, then starts the install-state check loop.
				PkUtils.installApp(mActivity, mFile);
				sendHandlerMsg(MSG_UPDATE_APP_INSTALL_STATE);
				break;
			case MSG_ERROR:
				// Deleting the partial file keeps isInstallImmediatly from treating it as ready on
				// the next jumpToApp.
				if(null!=mFile&&mFile.exists()){
					mFile.delete();
				}
				Toast.makeText(mActivity, "下载游戏包出错，请检查网络", Toast.LENGTH_LONG).show();
				break;
			case MSG_STOP:
				if(null!=mFile&&mFile.exists()){
					mFile.delete();
				}
				break;
			case MSG_UPDATE_APP_INSTALL_STATE:
				// Once installed, the APK is removed. If not yet installed, the check is posted
				// again 500 ms later, and the loop ends when the activity is finishing.
				if(PkSdkCore.getInstance().IsInstallApp()){
					if(null!=mFile&&mFile.exists()){
						mFile.delete();
					}
				}else if(!mActivity.isFinishing()){
					//页面未关闭时每隔0.5秒检测一次应用是否安装成功
					Runnable checkRunnable = new Runnable() {
						
						@Override
						public void run() {
							sendHandlerMsg(MSG_UPDATE_APP_INSTALL_STATE);
						}
					};
					mHandler.postDelayed(checkRunnable, 500);
				}
				break;
			}
		};
	};
	
}
