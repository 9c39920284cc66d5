/*
 * Plain, non-persisted holder for one call-log entry, filled through chainable setters that each
 * return this, so a row can be built in a single expression. callType is meant to carry one of the
 * two string constants, while time and duration are longs whose units are set by the callers.
 */
package com.teltetro.skyhighenglish.models;

public class AllCallLogData {
    /**
     * Candidate values for callType; the field itself is a free String, so nothing here limits it
     * to these two.
     */
    public static String CALL_TYPE_BUDDY = "buddy_call";
    public static String CALL_TYPE_OT = "ot_call";

    private String buddy_id, callType, name, photo;
    private long time, duration;
    private boolean isOutgoing;

    public boolean isOutgoing() {
        return isOutgoing;
    }

    public AllCallLogData setOutgoing(boolean outgoing) {
        isOutgoing = outgoing;
        return this;
    }

    public long getTime() {
        return time;
    }

    public AllCallLogData setTime(long time) {
        this.time = time;
        return this;
    }

    public long getDuration() {
        return duration;
    }

    public AllCallLogData setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public String getBuddy_id() {
        return buddy_id;
    }

    public AllCallLogData setBuddy_id(String buddy_id) {
        this.buddy_id = buddy_id;
        return this;
    }

    public String getCallType() {
        return callType;
    }

    public AllCallLogData setCallType(String callType) {
        this.callType = callType;
        return this;
    }

    public String getName() {
        return name;
    }

    public AllCallLogData setName(String name) {
        this.name = name;
        return this;
    }

    public String getPhoto() {
        return photo;
    }

    public AllCallLogData setPhoto(String photo) {
        this.photo = photo;
        return this;
    }
}
