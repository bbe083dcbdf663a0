/*
 * Read-only model of one platform message. Every field, startAt and remindModel included, is kept
 * as a string, so callers must parse them themselves.
 */
package com.britemex.sdk.entity;

/**
 * A platform message (underscore JSON). remindModel: 1 notification, 2 popup, 3 both.
 */
public class MessageInfo {

    private String id;
    private String messageId;
    private String title;
    private String description;
    private String sender;
    private String startAt;
    private String content;
    /**
     * Because this is a string, compare it with "1", "2" or "3" rather than with int values.
     */
    private String remindModel;

    public String getId() {
        return id;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getSender() {
        return sender;
    }

    public String getStartAt() {
        return startAt;
    }

    public String getContent() {
        return content;
    }

    public String getRemindModel() {
        return remindModel;
    }
}
