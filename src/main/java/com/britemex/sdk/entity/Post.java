package com.britemex.sdk.entity;

/**
 * An activity post's detail (dashed JSON). content is HTML; postUrl is a relative path.
 */
public class Post {

    private String postId;
    private String title;
    private String content;
    /**
     * Relative path; prefix the server address before loading it.
     */
    private String postUrl;

    public String getPostId() {
        return postId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getPostUrl() {
        return postUrl;
    }
}
