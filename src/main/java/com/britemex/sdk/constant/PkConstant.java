/*
 * Groups shared SDK constants: the version string, integer result codes for init, login and pay
 * outcomes, download error codes, limits for recording activity data, the shared-account file
 * name, and message codes for progress and install updates. The groups reuse small integers: the
 * MSG_ codes 1 to 5 equal INIT_SUCCESS through LOGIN_CANCELED. A value can therefore only be read
 * against the group it came from.
 */
package com.britemex.sdk.constant;

public class PkConstant {
    public static final String SDK_VERSION = "2.4.0";

    /**
     * Outcome codes run from 1 to 8 with no gaps, so each outcome has its own number within this
     * group.
     */
    public static final int INIT_SUCCESS = 1;
    public static final int INIT_FAILED = 2;
    public static final int LOGIN_FAILED = 3;
    public static final int LOGIN_SUCCESS = 4;
    public static final int LOGIN_CANCELED = 5;
    public static final int PAY_FAIL = 6;
    public static final int PAY_CANCEL = 7;
    public static final int PAY_SUCCESS = 8;
    public static final int VALID_VERSION_CODE = 10200;
    public static final int VALID_NEW_VERSION_CODE = 10403;
    public static final String APP_DOWNLOAD_H5 = "http://app.gamesdk.example/h5/app/download/";
    public static final String APP_PACKAGE_NAME = "com.yuwan8.britemex";

    /**
     * Download failure codes start at 1001, so they never equal the 1 to 8 outcome codes or the 1
     * to 5 message codes.
     */
    public static final int DOWNLOAD_EMPTY_FILE = 1001;
    public static final int DOWNLOAD_IO_EXCEPTION = 1002;
    public static final int DOWNLOAD_HTTP_ERROR = 1003;
    /** 定义记录活动数据的时间间隔*/
    public static final int ACTIVITY_EVENT_INTERVAL_TIME = 1000 * 60 * 30;
    /** 定义记录活动数据的次数*/
    public static final int ACTIVITY_EVENT_INTERVAL_NUM = 30;
    /** APP共享账号文件*/
    public static final String TXT_NAME_TOKEN_SHARE = "account_share.txt";

    public static final int MSG_UPDATE_PROGRESS_BAR = 1;
    public static final int MSG_STOP = 2;
    public static final int MSG_COMPLETE = 3;
    public static final int MSG_ERROR = 4;
    public static final int MSG_UPDATE_APP_INSTALL_STATE = 5;
}
