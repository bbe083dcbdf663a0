package com.britemex.sdk;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.iapppay.sdk.main.IAppPay;
import com.britemex.sdk.entity.PkAppInfo;
import com.britemex.sdk.entity.PkBuyInfo;
import com.britemex.sdk.entity.PkRoleInfo;
import com.britemex.sdk.interfaces.OnInitCompleteListener;
import com.britemex.sdk.interfaces.OnLoginProcessListener;
import com.britemex.sdk.interfaces.OnLogoutListener;
import com.britemex.sdk.interfaces.OnPayProcessListener;
import com.britemex.sdk.support.PkSdkData;

/**
 * @description:提供SDK接口入口
 */
public class PkCommplatform {

	/**
	 * 初始化接口
	 * 
	 * @param activity
	 *            : 初始化的Activity
	 * @param app
	 *            : AppInfo()初始化
	 * @param listener
	 *            : 初始化的监听
	 */
	public static void init(Activity activity, PkAppInfo app, OnInitCompleteListener listener) {
		// The SDK core is registered before the IAppPay module is initialised. The login Javadoc
		// requires init to be called before login.
		PkSdkCore.getInstance().rgInit(activity, app, listener);// 注册初始化接口
		IAppPay.init(activity, 1, "YOUR_IAPPPAY_APP_ID");
	}

	/**
	 * 登录接口，先初始化再使用。
	 * 
	 * @param listener
	 *            : 登录监听
	 */
	public static void login(final OnLoginProcessListener listener) {
		PkSdkCore.getInstance().invokeLogin(listener);
	}

	/**
	 * 支付接口
	 * 
	 * @param buyInfo
	 *            : 支付接口需要传的相关信息，注意不要传错。
	 * @param listener
	 *            : 支付回调函数，请注意处理
	 */
	public static void pay(PkBuyInfo buyInfo, OnPayProcessListener listener) {
		PkSdkCore.getInstance().pay(buyInfo, listener);
	}

	/**
	 * 显示悬浮窗
	 * 
	 * @param activity
	 */
	public static void showFloatWindow(Activity activity) {
		PkSdkCore.getInstance().showFloatWindow(activity);
	}

	/**
	 * 注册注销监听
	 * 
	 * @param listener
	 */
	public static void addOnLogoutListener(OnLogoutListener listener) {
		PkSdkCore.getInstance().addOnLogoutListener(listener);
	}

	/**
	 * SDK上传角色信息
	 * 
	 * @param info
	 * @see {@link PkSdkCore#reportRoleInfo}
	 */
	public static void submitPlayerInfo(PkRoleInfo info) {
		PkSdkCore.getInstance().reportRoleInfo(info);
	}

	/**
	 * <p>结束SDK
	 * </p>
	 */
	public static void destory() {
		PkSdkCore.getInstance().destory();
	}

	/**
	 * 判断是否登录了
	 * @param context 上下文对象
	 * @return true : 已经登录; false : 没有登录
	 */
	public static boolean isLogined(Context context){
		return PkSdkData.isLogined(context);
	}
	
	/**
	 * 获取登录令牌，如果没有登录，则提示并返回空字符串
	 * @param context  上下文对象
	 * @return 返回登录令牌
	 */
	public static String getToken(Context context){
		// When not logged in, this shows a toast and returns an empty string, not null, so callers
		// should test for emptiness.
		if(!PkSdkData.isLogined(context)){
			Toast.makeText(context, "您还未登录", Toast.LENGTH_LONG).show();
			return "";
		}
		return PkSdkData.getMyToken(context);
	}
	/**
	 * 用户登出
	 * @param context 上下文对象 
	 */
	public static void logout(Context context){
		// When not logged in, this only shows a toast and doSdkLogout is skipped entirely.
		if(!PkSdkData.isLogined(context)){
			Toast.makeText(context, "您还未登录", Toast.LENGTH_LONG).show();
			return;
		
		}
		PkSdkCore.getInstance().doSdkLogout();
	}
}
