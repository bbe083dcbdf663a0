/*
 * Builds the request payloads the SDK sends to its server. Each wrap method fills a fresh HashMap,
 * or for purchases a JSON string, with three kinds of values: the app id from the PkSdkCore
 * singleton, values read through PkSdkData, and the caller's arguments. Most then append a sign
 * entry computed by PkUtils.sign over the entries already present. PkSdkCore must already hold its
 * PkAppInfo before any wrap call, because the wrap methods read it, wrapBuyInfo indirectly through
 * getOrderSign. Two regex checks at the end test a phone number string and an SMS captcha string.
 */
package com.britemex.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.britemex.sdk.entity.Form;
import com.britemex.sdk.entity.Gift;
import com.britemex.sdk.entity.PkAppInfo;
import com.britemex.sdk.entity.PkBuyInfo;
import com.britemex.sdk.entity.Register;
import com.britemex.sdk.support.PkSdkData;
import com.britemex.sdk.support.PkUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class PkSdkProtocol {
	public static final String HOST = "203.0.113.10";
	public static final int PORT = 50031;
	
	private static final String AESKEY = "YOUR_AES_KEY_HERE";

	/**
	 * Signs with the caller-supplied appkey rather than the key held in PkAppInfo. Channel is only
	 * added when it is non-empty, so the set of signed keys depends on whether PkSdkData returns a
	 * channel.
	 */
	public static HashMap<String, String> wrapMobileLoginParams(Context context, String mobile, String sms,
			String appkey) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("app_id", PkSdkCore.getInstance().getAppInfo().getAppId());
		String channel = PkSdkData.getGameChanel(context);
		if (!TextUtils.isEmpty(channel)) {
			params.put("channel", channel);
		}
		params.put("device", PkSdkData.getIMIEAndDID(context));
		params.put("mobile", mobile);
		params.put("sms_captcha", sms);
		params.put("stage", PkSdkData.getStage(context));

		String sign = PkUtils.sign(params, appkey);
		System.out.println("wrapMobileLoginParams Sign="+sign);
		// The sign call runs before the put, so the signature covers only the entries above and
		// never includes a sign key.
		params.put("sign", PkUtils.sign(params, appkey));
		return params;
	}

	/**
	 * Has the same layout as wrapMobileLoginParams without the mobile and sms_captcha entries, and
	 * is signed with the passed appkey.
	 */
	public static HashMap<String, String> wrapAutoLoginParams(Context context, String token,
			String appkey) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("app_id", PkSdkCore.getInstance().getAppInfo().getAppId());
		String channel = PkSdkData.getGameChanel(context);
		if (!TextUtils.isEmpty(channel)) {
			params.put("channel", channel);
		}
		params.put("device", PkSdkData.getIMIEAndDID(context));
		params.put("stage", PkSdkData.getStage(context));

		String sign = PkUtils.sign(params, appkey);
		System.out.println("wrapAutoLoginParams Sign="+sign);
		params.put("sign", PkUtils.sign(params, appkey));
		return params;
	}
	
	/**
	 * Signs only app_id and the raw device id under did. The sign value computed once is the one
	 * stored.
	 */
	public static HashMap<String, String> wrapPublicTokenParams(Context context,
			String appkey) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("app_id", PkSdkCore.getInstance().getAppInfo().getAppId());
		params.put("did", PkSdkData.getDeviceId(context));

		String sign = PkUtils.sign(params, appkey);
		System.out.println("wrapPublicTokenParams Sign="+sign);
		params.put("sign", sign);
		return params;
	}
	
	/**
	 * Carries both the combined device value (device) and the plain device id (did), plus
	 * shared-token and mobile. The dashed key shared-token sits beside underscore keys such as
	 * app_id and must be written exactly as shown.
	 */
	public static HashMap<String, String> wrapPublicTokenLoginParams(Context context,String mobile,
			String token, String appkey) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("app_id", PkSdkCore.getInstance().getAppInfo().getAppId());
		String channel = PkSdkData.getGameChanel(context);
		if (!TextUtils.isEmpty(channel)) {
			params.put("channel", channel);
		}
		params.put("device", PkSdkData.getIMIEAndDID(context));
		params.put("did", PkSdkData.getDeviceId(context));
		params.put("shared-token", token);
		params.put("stage", PkSdkData.getStage(context));
		params.put("mobile", mobile);

		String sign = PkUtils.sign(params, appkey);
		System.out.println("wrapAutoLoginParams Sign="+sign);
		params.put("sign", PkUtils.sign(params, appkey));
		return params;
	}
	
	/**
	 * Reads both the app id and the signing key from PkAppInfo instead of taking an appkey
	 * argument. Channel is put without the emptiness check used above, so an empty or null channel
	 * is still placed in the map and signed. The password goes in as given, next to rsa-key-id.
	 */
	public static HashMap<String, String> wrapAccountLoginParams(Context context,
			String username, String password,String rsaKeyId) {
		HashMap<String, String> params = new HashMap<String, String>();
		PkAppInfo appInfo = PkSdkCore.getInstance().getAppInfo();
		params.put("app_id",appInfo.getAppId());
		params.put("channel", PkSdkData.getGameChanel(context));
		params.put("device", PkSdkData.getIMIEAndDID(context));
		params.put("stage", PkSdkData.getStage(context));
		params.put("username", username);
		params.put("password", password);
		params.put("rsa-key-id", rsaKeyId);
		
		String sign = PkUtils.sign(params, appInfo.getAppKey());
		System.out.println("LogonByAccount Sign="+sign);
		params.put("sign", PkUtils.sign(params, appInfo.getAppKey()));
		return params;
	}
	
	/**
	 * Only app_id is signed. The context argument is not read.
	 */
	public static HashMap<String, String> wraplogoutParams(Context context, String appkey) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("app_id", PkSdkCore.getInstance().getAppInfo().getAppId());
		params.put("sign", PkUtils.sign(params, appkey));
		return params;
	}

	/**
	 * Unlike the other wrappers, this map has no sign entry and uses capitalized keys. MerId holds
	 * the app id, and Account and UserId come from PkSdkData.
	 */
	public static HashMap<String, String> wrapRoleInfo(Context context, String roleName,
			String serverName) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("ChannelName", PkSdkData.getGameChanel(context));
		params.put("MerId", PkSdkCore.getInstance().getAppInfo().getAppId());
		params.put("Account", PkSdkData.getUsername(context));
		params.put("RoleName", roleName);
		params.put("ServerName", serverName);
		params.put("UserId", PkSdkData.getUserId(context));
		return params;
	}

	/**
	 * Returns an empty string for a null buyInfo. A JSONException is only printed, so the returned
	 * JSON may hold just the fields put before the failure. enc_string is produced by getOrderSign
	 * over app_id, order_id, user_id and product_price, so a change to how any of those four is
	 * sourced here must be matched there.
	 */
	public static String wrapBuyInfo(Context context, PkBuyInfo buyInfo) {
		if (buyInfo == null) {
			return "";
		}
		JSONObject json = new JSONObject();
		try {
			json.put("app_id", buyInfo.getMerchID());
			json.put("order_id", buyInfo.getOrderID());
			json.put("product_price", buyInfo.getCredit());
			json.put("user_id", PkSdkData.getUserId(context));
			json.put("enc_string", getOrderSign(context, buyInfo));
			json.put("notice_url", buyInfo.getNoticeUrl());
			json.put("product_name", buyInfo.getGameName());
			json.put("item_name", buyInfo.getItemName());
			json.put("exchange_rate", buyInfo.getExchangeRate());
			json.put("note", buyInfo.getNote());
			json.put("version", buyInfo.getSdkVersion());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	/**
	 * Signs only four fields: app_id taken from the merchant id, order_id, user_id and
	 * product_price turned into a string by concatenation. For example, an int credit of 6 becomes
	 * "6", while a double 6 would become "6.0". The key is the app key from PkAppInfo, not
	 * anything carried in buyInfo.
	 */
	private static String getOrderSign(Context context, PkBuyInfo buyInfo) {
		String sign = "";
		Map<String, String> map = new HashMap<String, String>();
		map.put("app_id", buyInfo.getMerchID());
		map.put("order_id", buyInfo.getOrderID());
		map.put("user_id", PkSdkData.getUserId(context));
		map.put("product_price", buyInfo.getCredit() + "");
		PkAppInfo appInfo = PkSdkCore.getInstance().getAppInfo();
		sign = PkUtils.sign(map, appInfo.getAppKey());
		return sign;
	}

	/**
	 * 包装出查询个人礼品码数据参数
	 */
	public static HashMap<String, String> wrapPersonalGiftParams(int pageIndex, int pageSize){
		HashMap<String,String>params = new HashMap<String, String>();

		PkAppInfo appInfo = PkSdkCore.getInstance().getAppInfo();
		params.put("app_id", appInfo.getAppId());
		// With LOWER_CASE_WITH_DASHES, Gson writes each Form field name in lower case, split with
		// dashes at the capitals, so a field named pageSize would appear as page-size. The whole
		// JSON text is then stored under form and signed like any other string value.
		Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_DASHES).create();
		Form form = new Form(pageIndex,pageSize);
		params.put("form", gson.toJson(form));
		params.put("sign", PkUtils.sign(params, appInfo.getAppKey()));

		return params;
	}

	/**
	 * 包装出查询我的礼品码参数
	 */
	public static HashMap<String,String>wrapMyGiftParams(int pageIndex, int pageSize){
		// Builds exactly the same app_id, form and sign entries as wrapPersonalGiftParams. The map
		// alone does not tell the two requests apart.
		HashMap<String,String>params = new HashMap<String, String>();
		PkAppInfo appInfo = PkSdkCore.getInstance().getAppInfo();
		params.put("app_id", appInfo.getAppId());
		Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_DASHES).create();
		Form form = new Form(pageIndex,pageSize);
		params.put("form", gson.toJson(form));
		params.put("sign", PkUtils.sign(params, appInfo.getAppKey()));

		return params;
	}

	/**
	 * 包装出查询活动列表参数
	 */
	public static HashMap<String,String>wrapActivityParams(int pageIndex, int pageSize){
		// Uses the same paging form and dashed Gson naming as the two gift wrappers above.
		HashMap<String,String>params = new HashMap<String, String>();

		PkAppInfo appInfo = PkSdkCore.getInstance().getAppInfo();
		params.put("app_id", appInfo.getAppId());
		Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_DASHES).create();
		Form form = new Form(pageIndex,pageSize);
		params.put("form", gson.toJson(form));
		params.put("sign", PkUtils.sign(params, appInfo.getAppKey()));
		return params;
	}

	/**
	 * 包装出查询活动详情参数
	 * @param postId 帖子的id
	 */
	public static HashMap<String,String>wrapActivityDetailParams(String postId){
		// post-id is signed together with app_id. A null postId is still put, since HashMap
		// accepts null values.
		HashMap<String,String>params = new HashMap<String, String>();

		PkAppInfo appInfo = PkSdkCore.getInstance().getAppInfo();
		params.put("app_id", appInfo.getAppId());
		params.put("post-id",postId);
		params.put("sign", PkUtils.sign(params, appInfo.getAppKey()));
		return params;
	}

	/**
	 * 包装出领取个人礼品码参数
	 */
	public static HashMap<String, String>wrapObtainGiftParams(Gift gift){
		// gift must be non-null, because both of its ids are read directly. type is fixed to
		// PERSONAL, so every map built here asks for that type.
		HashMap<String, String>params = new HashMap<String, String>();
		PkAppInfo appInfo = PkSdkCore.getInstance().getAppInfo();
		params.put("app_id",appInfo.getAppId());
		params.put("game-id",gift.getGameId());
		params.put("gift-id",gift.getGiftId());
		params.put("type", "PERSONAL");
		params.put("sign", PkUtils.sign(params, appInfo.getAppKey()));
		return params;
	}

	/**
	 * 封装游戏注册参数
	 */
	public static HashMap<String, String> wrapRegisterParams(Register register){
		// register must be non-null. Its username, rsa-key-id and password are signed together
		// with app_id.
		HashMap<String, String>params = new HashMap<String, String>();
		PkAppInfo appInfo = PkSdkCore.getInstance().getAppInfo();
		params.put("app_id",appInfo.getAppId());
		params.put("username", register.getUsername());
		params.put("rsa-key-id", register.getRsaKeyId());
		params.put("password",register.getPassword());
		params.put("sign", PkUtils.sign(params, appInfo.getAppKey()));
		return params;
	}

	/**
	 * 封装修改密码参数
	 */
	public static HashMap<String, String> wrapModifyPasswordParams(String curPassword,String newPassword){
		HashMap<String, String>params = new HashMap<String, String>();
		PkAppInfo appInfo = PkSdkCore.getInstance().getAppInfo();
		params.put("app_id",appInfo.getAppId());
		params.put("current-password",curPassword);
		params.put("new-password",newPassword);
		params.put("sign", PkUtils.sign(params, appInfo.getAppKey()));
		return params;
	}

	/**
	 * 封装找回密码参数
	 */
	public static HashMap<String, String> wrapRetrieveParams(String username,String sms,String newPassword,String keyId){
		HashMap<String, String>params = new HashMap<String, String>();
		PkAppInfo appInfo = PkSdkCore.getInstance().getAppInfo();
		params.put("app_id",appInfo.getAppId());
		params.put("user-input",username);
		params.put("sms-captcha",sms);
		params.put("password",newPassword);
		params.put("rsa-key-id", keyId);
		params.put("sign", PkUtils.sign(params, appInfo.getAppKey()));
		return params;
	}

	/**
	 * 封装实名认证参数
	 */
	public static HashMap<String, String> wrapIdentityAuthParams(String name,String idNum){
		HashMap<String, String>params = new HashMap<String, String>();
		PkAppInfo appInfo = PkSdkCore.getInstance().getAppInfo();
		params.put("app_id",appInfo.getAppId());
		params.put("realname", name);
		// The id number key is spelled i-d-number and is kept exactly as written, because the key
		// text is part of what gets signed.
		params.put("i-d-number", idNum);
		params.put("sign", PkUtils.sign(params, appInfo.getAppKey()));
		return params;
	}

	/**
	 * 封装设置账号参数
	 */
	public static HashMap<String, String> wrapSetUsernameParams(String username,String password){
		HashMap<String, String>params = new HashMap<String, String>();
		PkAppInfo appInfo = PkSdkCore.getInstance().getAppInfo();
		params.put("app_id",appInfo.getAppId());
		params.put("username", username);
		params.put("password", password);
		params.put("sign", PkUtils.sign(params, appInfo.getAppKey()));
		return params;
	}


	/**
	 * 封装绑定手机参数
	 */
	public static HashMap<String, String> wrapBindPhoneParams(String mobile,String sms){
		HashMap<String, String>params = new HashMap<String, String>();
		PkAppInfo appInfo = PkSdkCore.getInstance().getAppInfo();
		params.put("app_id",appInfo.getAppId());
		params.put("mobile", mobile);
		params.put("sms-captcha", sms);
		params.put("sign", PkUtils.sign(params, appInfo.getAppKey()));
		return params;
	}


	/**
	 * 封装券兑换请求参数
	 */
	public static HashMap<String, String> wrapCodeRechargeParams(String userId,String code){
		HashMap<String,String> params = new HashMap<String, String>();
		PkAppInfo appInfo = PkSdkCore.getInstance().getAppInfo();
		params.put("app_id",appInfo.getAppId());
		params.put("user-id",userId);
		params.put("code",code);
		params.put("sign", PkUtils.sign(params, appInfo.getAppKey()));

		return params;
	}
	/**
	 * A new SimpleDateFormat is created on each call because that class is not thread-safe. The
	 * result is a 14-digit local-time stamp with no separators.
	 */
	private static String getCurrentTime() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss",
				Locale.CHINA);
		return dateFormat.format(new Date());
	}

	
	public static boolean isMobilePhoneLegal(String mobile){
		//测试账号开头
		if(mobile.startsWith("123987654")){
			return true;
		}
		// Requires exactly 11 digits: a leading 1, a second and third digit from the listed
		// ranges, then eight more. For example, 13812345678 passes through 3[0-9], while
		// 14612345678 fails because 4 may only be followed by 5, 7 or 9. The ^ and $ anchors make
		// find act as a whole-string match.
		Pattern pattern = Pattern.compile("^1(3[0-9]|4[579]|5[0-35-9]|7[0135678]|8[0-9])\\d{8}$");
		Matcher matcher = pattern.matcher(mobile);
		return matcher.find();
	}
	
	//四位数字验证码
	public static boolean isSmsCaptchaLegal(String captcha) {
		// Accepts exactly four ASCII digits: 1234 passes, while 123 and 12345 fail. A null captcha
		// throws when matched.
		Pattern pattern = Pattern.compile("^\\d{4}$");
		Matcher matcher = pattern.matcher(captcha);
		return matcher.find();
	}

}
