/*
 * Wraps the activity post list sent by the server. It exposes one getter and carries no paging
 * data.
 */
package com.britemex.sdk.entity;

import java.util.List;

/**
 * The activity list (dashed JSON).
 */
public class GuildActionList {

    private List<ActivityPost> activityPostList;

    public List<ActivityPost> getActivityPostList() {
        return activityPostList;
    }
}
