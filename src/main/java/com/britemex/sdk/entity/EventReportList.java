/*
 * Wraps a list of EventReport objects in one holder, with accessors and a toString that prints the
 * list.
 */
package com.britemex.sdk.entity;

import java.util.List;

public class EventReportList {

    /**
     * Null until setEventList is called; the setter stores the caller's list reference as is.
     */
    private List<EventReport> eventList;

    public List<EventReport> getEventList() {
        return eventList;
    }

    public void setEventList(List<EventReport> eventList) {
        this.eventList = eventList;
    }

    @Override
    public String toString() {
        return "EventReportList{" +
                "eventList=" + eventList +
                '}';
    }
}
