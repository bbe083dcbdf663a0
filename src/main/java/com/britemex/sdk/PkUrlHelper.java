/*
 * Holds the SDK's server addresses as string constants. Most are built by concatenating
 * URL_HEADER, the HTTPS base for web pages, or URL_HOST, the plain HTTP base for the index.php
 * actions, api routes and www pages. A few are full literals on other hosts. Constants ending in
 * ?, = or fid= are prefixes, and callers append a query value to them before use.
 */
package com.britemex.sdk;

public class PkUrlHelper {

    /**
     * Every URL_HEADER-based page address is a compile-time constant concatenated from this value.
     * Classes compiled against an old value keep that value inlined until they are rebuilt.
     */
    public static final String URL_HEADER = "https://sdk.example/www/";

    /**
     * The shared base for the index.php routes, the api routes and the www pages below. Changing
     * it moves all of them at once.
     */
    public static final String URL_HOST = "http://sdk.example/";

    /**
     * No other constant here is built from this image base.
     */
    public static final String URL_BASE_IMG = "http://res.example/";

    public static final String URL_ORDER_CONFIRM = URL_HEADER + "choose_pay_type.html";
    /**
     * 我的消息url地址
     */
    public static final String URL_MY_MSG = URL_HEADER + "message.html";
    public static final String URL_PAY_RECORD = URL_HEADER + "user_pay_log.html";
    /**
     *游戏公告 url地址头部
     */
    public static final String URL_PREFECTURE = URL_HEADER + "announcement.html?";

    /**
     * 客服系统
     */
    public static final String URL_SERVICE = URL_HEADER + "customer_service.html";

    /**
     * Ends with fid=, so a forum id must be appended. It is a full literal, not tied to URL_HOST.
     */
    public static final String URL_FORUM = "http://bbs.example/forum.php?mod=forumdisplay&fid=";

    public static final String URL_LOGIN = URL_HOST + "index.php/user_action/login";
    public static final String URL_REGISTER = URL_HOST + "index.php/user_action/register";
    public static final String URL_MODIFY_PWD = URL_HOST + "index.php/user_action/modify_pwd";
    /**
     * 获取账号列表url
     */
    public static final String URL_USERACCOUNT = URL_HOST + "index.php/user_action/get_account_list";
    /**
     * 保存游戏角色信息的地址
     */
    public static final String URL_ROLE_INFO = URL_HOST + "index.php/user_center/save_role_info";
    /**
     * 新公告
     */
    public static final String URL_ANNOUNCEMENT = URL_HOST + "index.php/announcement/announcement_list";
    /**
     * Ends with user_id=, so the caller appends a user id directly to form the request.
     */
    public static final String URL_CHECK_NEW_MSG_URL = URL_HOST + "index.php/user_message/get_last_expire_message?user_id=";

    public static final String URL_BIND_PHONE = URL_HOST + "www/coupons/account-bind.html";
    public static final String URL_FIND_PASSWORD = URL_HOST + "www/coupons/password-back.html";
    public static final String URL_COUPON = URL_HOST + "www/coupons/coupons.html";

    public static final String URL_REPORT_CANCEL = URL_HOST + "index.php/pay/report_cancel";

    /**
     * Ends with user_id=, so the caller appends a user id in the same way as
     * URL_CHECK_NEW_MSG_URL.
     */
    public static final String URL_GET_COUPONS_COUNT = URL_HOST + "index.php/pay/get_count?user_id=";

    public static final String URL_GET_MOBILE_SMS = URL_HOST + "api/facility/captcha/sms/send";

    public static final String URL_MOBILE_LOGIN_BY_SMS = URL_HOST + "api/user/login/sms-captcha";

    public static final String URL_MOBILE_LOGIN_BY_TOKEN = URL_HOST + "api/user/login/token";


    public static final String URL_MOBILE_LOGOUT = URL_HOST + "api/user/logout";

    /**
     * 获得公共Token
     */
    public static final String PUBLIC_TOKEN_URL =  URL_HOST + "api/user/device/mobile/token";


    /**
     * 根据token登陆
     */
    public static final String PUBLIC_TOKEN_URL_LOGIN = URL_HOST + "api/user/login/shared-token";

    /**
     * 获得个人礼品
     */
    public static final String GIFT_URL = URL_HOST + "api/game/gift/list";

    /**
     * 获取我的礼品
     */
    public static final String MINE_GIFT_URL = URL_HOST + "api/game/gift/code/mine";

    /**
     * 获得活动数据
     */
    public static final String ACTIVITY_URL = URL_HOST + "api/forum/subject/activity/list";

    public static final String ACTIVITY_DETAIL_URL = URL_HOST + "api/forum/subject/post/detail";

    /**
     *  获取个人礼品
     *
     */
    public static final String OBTAIN_PERSONAL_GIFT_URL = URL_HOST + "api/game/gift/code/obtain";

    public static final String RECHARGE_HISTORY_URL = URL_HOST +"www/recharge_log.html";

    public static final String MESSAGE_URL = URL_HOST +"www/message_list.html";

    public static final String CUSTOMER_SERVICE_URL = URL_HOST + "www/service.html";

    /**
     * Ends with ?, so the caller appends the query string directly after it.
     */
    public static final String CODE_RECHARGE_URL = URL_HOST +"pay/coupons_exchange?";

    public static  final  String MSG_URL = URL_HOST +"user_message/get_user_message_list";

    /**
     * GIFT_DETAIL_URL and USER_INFO_URL are bare resource paths with no trailing slash or query
     * marker.
     */
    public static final String GIFT_DETAIL_URL = URL_HOST +"api/game/gift";

    public static final String USER_INFO_URL = URL_HOST +"api/user";

    public static final String CURRENCY_URL = URL_HOST +"api/user/currency";

    public static final String GET_PUBLIC_KEY_URL = URL_HOST + "api/facility/rsa/public-key";

    /**
     * Resolves to the same address as URL_GET_MOBILE_SMS, so the two names point at one server
     * route.
     */
    public static final String GET_SMS_TO_PASSWORD_URL = URL_HOST + "api/facility/captcha/sms/send";

    public static final String REGISTER_URL = URL_HOST + "api/user/register";

    public static final String LOGIN_BY_ACCOUNT = URL_HOST + "api/user/login/username";

    public static final String MODIFY_PASSWORD = URL_HOST +"api/user/password";

    public static final String GET_BACK_PASSWORD = URL_HOST +"api/user/password/retrieve";

    public static final String BIND_PHONE =URL_HOST + "api/user/bind/mobile";

    public static final String UNBIND_PHONE = URL_HOST + "api/user/unbind/mobile";

    public static final String BIND_USERNAME = URL_HOST + "api/user/bind/username";

    /**
     * A full literal on its own host that ends with a slash, independent of URL_HOST.
     */
    public static final String USER_REGISTER_PROTOCOL_URL = "http://m.example/h5/app/protocol/";

    /**
     * Qualifies URL_HOST with the class name, which gives the same value as the unqualified form
     * used elsewhere.
     */
    public static final String MSG_DETAIL_URL = PkUrlHelper.URL_HOST + "www/message_detail.html";

    /**
     * Written as a full literal rather than built from URL_BASE_IMG, so changing that base leaves
     * this address as it is.
     */
    public static final String APP_DOWNLOAD_URL = "http://res.example/app/package/android/official-latest.apk";

    public static final String EVENT_REPORT_URL = URL_HOST + "api/analytics/event";

    public static final String GET_CURRENCY_BY_ORDER = URL_HOST + "api/order";

    public static final String GET_LATEST_GIFT_ID_URL = URL_HOST  + "api/game/gift/newest";

    public static final String GUILD_INFO_URL = URL_HOST + "api/game/user/guild";

    public static final String IDENTITY_AUTH_URL = URL_HOST + "api/user/bind/realname";
}
