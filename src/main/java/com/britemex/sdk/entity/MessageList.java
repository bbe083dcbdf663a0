package com.britemex.sdk.entity;

import java.util.List;

/**
 * Message list, parsed from the whole response body with underscores (key message_list).
 */
public class MessageList {

    /**
     * Filled from key message_list, so it needs underscore naming, not dashes.
     */
    private List<MessageInfo> messageList;

    public List<MessageInfo> getMessageList() {
        return messageList;
    }
}
