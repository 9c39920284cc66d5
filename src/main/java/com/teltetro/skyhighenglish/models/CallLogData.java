/*
 * Holds one call's details, fixed at construction: who took part (callId, name, photo, buddy_id),
 * the kind of call, when it happened, how long it lasted, and its direction and outcome. Callers
 * only ever read it through the getters.
 */
package com.teltetro.skyhighenglish.models;

/**
 * A read-only call-log row built from a stored CallLogModel. callType is one of the constants below,
 * which are the same values CallScreenActivity takes as its callType extra.
 */
public class CallLogData {
    /**
     * Readers compare callType against these exact strings. If the text of a constant changes,
     * rows written with the old value no longer match either kind.
     */
    public static final String CALL_TYPE_VIDEO = "video_call";
    public static final String CALL_TYPE_VOICE = "voice_call";

    private final String callId, name, photo, buddy_id, callType;
    private final long time, duration;
    private final boolean isOutgoing, isAnswered;

    /**
     * Each argument is stored as given with no checks, so null strings and a callType outside the
     * two constants come back unchanged from the getters.
     */
    public CallLogData(String callId, String name, String photo, String buddy_id, String callType,
                       long time, long duration, boolean isOutgoing, boolean isAnswered) {
        this.callId = callId;
        this.name = name;
        this.photo = photo;
        this.buddy_id = buddy_id;
        this.callType = callType;
        this.time = time;
        this.duration = duration;
        this.isOutgoing = isOutgoing;
        this.isAnswered = isAnswered;
    }

    public String getCallId() {
        return callId;
    }

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }

    public String getBuddy_id() {
        return buddy_id;
    }

    public String getCallType() {
        return callType;
    }

    public long getTime() {
        return time;
    }

    public long getDuration() {
        return duration;
    }

    public boolean isOutgoing() {
        return isOutgoing;
    }

    public boolean isAnswered() {
        return isAnswered;
    }
}
