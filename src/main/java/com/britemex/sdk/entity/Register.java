/*
 * Mutable holder for a registration request: username, password and an RSA key id, each read and
 * written through plain accessors.
 */
package com.britemex.sdk.entity;

/**
 * Registration request; its fields are sent as request parameters built by hand.
 */
public class Register {

    private String username;
    private String rsaKeyId;
    /**
     * Stored exactly as set; this class applies no encryption or encoding itself.
     */
    private String password;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getRsaKeyId() {
        return rsaKeyId;
    }

    public void setRsaKeyId(String rsaKeyId) {
        this.rsaKeyId = rsaKeyId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
