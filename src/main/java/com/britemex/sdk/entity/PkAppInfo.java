/*
 * Holds an app id, an app key and an optional forum id, all fixed at construction since the class
 * has no setters.
 */
package com.britemex.sdk.entity;

public class PkAppInfo {
    private String mAppId;
    private String mAppKey;
    private String mForumId;

    public PkAppInfo(String mAppId, String mAppKey, String mForumId) {
        this.mAppId = mAppId;
        this.mAppKey = mAppKey;
        this.mForumId = mForumId;
    }

    /**
     * The two-argument form leaves mForumId null; FORUM_ID_DEFAULT is not applied here, so
     * getForumId returns null for such objects.
     */
    public PkAppInfo(String mAppId, String mAppKey) {
        this.mAppId = mAppId;
        this.mAppKey = mAppKey;
    }


    public String getAppId() {
        return mAppId;
    }

    public String getAppKey() {
        return mAppKey;
    }

    public String getForumId() {
        return mForumId;
    }

    public static final String FORUM_ID_DEFAULT = "999";
}
