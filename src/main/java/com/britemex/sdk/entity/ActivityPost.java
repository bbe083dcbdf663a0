package com.britemex.sdk.entity;

/**
 * An activity list entry (dashed JSON). createdAt is epoch seconds.
 */
public class ActivityPost {

    private String postId;
    private String title;
    /**
     * Seconds, not milliseconds; multiply by 1000 before building a Date from it.
     */
    private long createdAt;
    private String thumbnailUrl;

    public String getPostId() {
        return postId;
    }

    public String getTitle() {
        return title;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }
}
