/*
 * Holds one analytics event to send: the action name, its creation time and string parameters. The
 * setters are write-only, so nothing here reads the values back.
 */
package com.britemex.sdk.entity;

import java.util.Map;

/**
 * One analytics event (dashed JSON). createdAt is epoch seconds.
 */
public class EventReport {

    private String action;
    private long createdAt;
    private Map<String,String> params;

    public void setAction(String action) {
        this.action = action;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setParams(Map<String,String> params) {
        this.params = params;
    }
}
