/*
 * Holds integer result codes for internal outcomes such as general success, credential or SMS
 * mismatch, network and JSON failures, an expired token, a server error and account lookup
 * failures.
 */
package com.britemex.sdk.constant;

public class PkInternalCode {

    /**
     * SUCCESS is 100 while LOGIN_SUCCESS is 0, so a general result and a login result must each be
     * compared with its own constant.
     */
    public static final int SUCCESS = 100;

    public static final int USERNAME_OR_PASSWORD_ERROR = 10002;
    /** 手机号已被注册*/
    public static final int ACCOUNT_IS_EXIST = 10003;
    public static final int NETWORK_ERROR = 10004;
    /** Json数据解析错误*/
    public static final int JSON_ERROR = -1;
    /** 登录成功*/
    public static final int LOGIN_SUCCESS = 0;
    /** 验证码不匹配*/
    public static final int SMS_NOT_MATCH = 10001;
    /** TOKEN过期，需重新登录*/
    public static final int TOKEN_EXPIRED = 4;
    /** 服务端异常*/
    public static final int SERVEAR_ERROR = 5;
    /** 账号不存在*/
    public static final int ACCOUNT_BOT_EXIT = 11010;
    /** 该设备无记录*/
    public static final int ACCOUNT_NOT_BIND = 10005;
    /** 平台 token 参数不匹配*/
    public static final int PUBLIC_TOKEN_IS_MIMATCH = 11007;
}
