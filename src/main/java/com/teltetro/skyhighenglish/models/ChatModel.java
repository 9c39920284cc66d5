/*
 * Realm-persisted chat message, keyed by messageID, recording its type, content, an optional reply
 * target and timestamps for the sent, server-received, delivered and read stages, plus which user
 * it belongs to and whether the local user sent it. The PROPERTY_ constants give the field names
 * for string-based Realm queries and sorts.
 */
package com.teltetro.skyhighenglish.models;

import io.realm.RealmObject;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;

public class ChatModel extends RealmObject{
    public static final String PROPERTY_MSG_ID = "messageID";
    public static final String PROPERTY_TYPE = "type";
    public static final String PROPERTY_CONTENT = "content";
    public static final String PROPERTY_REPLY_TO = "replyTo";
    public static final String PROPERTY_TIME_SENT = "timeSent";

    public static final String PROPERTY_TIME_DELIVERED = "timeDelivered";

    public static final String PROPERTY_TIME_READ = "timeRead";
    public static final String PROPERTY_FROM_ME = "fromMe";
    public static final String PROPERTY_TIME_SERVER_RECEIVED = "timeServerReceived";
    /**
     * Matches the field userID, which is read and written through getEbUserId and setEbUserID, so
     * the query string and the accessor names differ.
     */
    public static final String PROPERTY_USER_ID = "userID";
    public static final String PROPERTY_DATE_ADDED = "dateAdded";

    /**
     * Primary key, so each messageID occupies at most one row; saving a message again with the
     * same id either updates or collides with the existing row, depending on the write call used.
     */
    @PrimaryKey
    @Index
    private String messageID;
    private String type;
    private String content;
    private String replyTo;
    /**
     * Each stage timestamp stays zero until set, so a zero value marks a stage for which no time
     * has been recorded.
     */
    private long timeSent;
    private long timeServerReceived;
    private long timeDelivered;
    private long timeRead;
    private boolean fromMe;
    private String userID;
    /**
     * Kept apart from timeSent and queried through its own constant, PROPERTY_DATE_ADDED.
     */
    private long dateAdded;

    public ChatModel(){}

    public long getTimeServerReceived() {
        return timeServerReceived;
    }

    public void setTimeServerReceived(long timeServerReceived) {
        this.timeServerReceived = timeServerReceived;
    }

    public String getMessageID() {
        return messageID;
    }

    public long getDateAdded() {
        return dateAdded;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    public void setMessageID(String messageID) {
        this.messageID = messageID;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getReplyTo() {
        return replyTo;
    }

    public void setReplyTo(String replyTo) {
        this.replyTo = replyTo;
    }

    public long getTimeSent() {
        return timeSent;
    }

    public void setTimeSent(long timeSent) {
        this.timeSent = timeSent;
    }

    public long getTimeDelivered() {
        return timeDelivered;
    }

    public void setTimeDelivered(long timeDelivered) {
        this.timeDelivered = timeDelivered;
    }

    public long getTimeRead() {
        return timeRead;
    }

    public void setTimeRead(long timeRead) {
        this.timeRead = timeRead;
    }

    public boolean isFromMe() {
        return fromMe;
    }

    public void setFromMe(boolean fromMe) {
        this.fromMe = fromMe;
    }

    public String getEbUserId() {
        return userID;
    }

    public void setEbUserID(String ebUserId) {
        this.userID = ebUserId;
    }
}
