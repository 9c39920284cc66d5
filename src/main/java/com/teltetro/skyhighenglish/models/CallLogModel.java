/*
 * Realm-persisted record of a single call, keyed by callId, linking to the BuddyModel of the other
 * party and storing its time, duration and answered, video and outgoing flags. The PROPERTY_
 * constants name the fields as strings for queries, including "buddy" for the link.
 */
package com.teltetro.skyhighenglish.models;

import io.realm.RealmObject;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;

public class CallLogModel extends RealmObject {
    public static final String PROPERTY_CALL_ID = "callId";
    public static final String PROPERTY_BUDDY = "buddy";
    public static final String PROPERTY_TIME = "time";
    public static final String PROPERTY_IS_ANSWERED = "isAnswered";
    public static final String PROPERTY_IS_VIDEO = "isVideo";
    public static final String PROPERTY_IS_OUTGOING = "isOutgoing";
    public static final String PROPERTY_DURATION = "duration";

    @PrimaryKey
    @Index
    private String callId;
    /**
     * A link to another Realm object rather than a copied id, so the buddy's name and photo come
     * from its own BuddyModel record, and queries can reach through it, as in buddy.buddyID.
     */
    private BuddyModel buddy;
    private long time;
    private boolean isAnswered;
    private boolean isVideo;
    private boolean isOutgoing;
    private long duration;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * Public no-argument constructor needed by Realm; every field starts at zero, false or null.
     */
    public CallLogModel() {
    }

    public String getCallId() {
        return callId;
    }

    public void setCallId(String callId) {
        this.callId = callId;
    }

    public BuddyModel getBuddy() {
        return buddy;
    }

    public void setBuddy(BuddyModel buddy) {
        this.buddy = buddy;
    }

    public boolean isAnswered() {
        return isAnswered;
    }

    public void setAnswered(boolean answered) {
        isAnswered = answered;
    }

    public boolean isVideo() {
        return isVideo;
    }

    public void setVideo(boolean video) {
        isVideo = video;
    }

    public boolean isOutgoing() {
        return isOutgoing;
    }

    public void setOutgoing(boolean outgoing) {
        isOutgoing = outgoing;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
