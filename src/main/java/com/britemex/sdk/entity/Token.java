/*
 * Login session data: the token, user id, expiry and mobile number. Every field except userId has
 * a setter, so userId comes only from parsed input.
 */
package com.britemex.sdk.entity;

/**
 * Login token (dashed JSON). tokenExpiredIn is epoch seconds.
 */
public class Token {

    private String token;
    private String userId;
    /**
     * Epoch seconds, so compare it with System.currentTimeMillis() / 1000.
     */
    private long tokenExpiredIn;
    private String mobile;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserId() {
        return userId;
    }

    public long getTokenExpiredIn() {
        return tokenExpiredIn;
    }

    public void setTokenExpiredIn(long tokenExpiredIn) {
        this.tokenExpiredIn = tokenExpiredIn;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
