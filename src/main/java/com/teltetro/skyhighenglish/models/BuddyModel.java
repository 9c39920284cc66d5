/*
 * Realm-persisted record for one buddy, keyed by buddyID, holding profile details, the latest
 * message, notification and unread state and block and mute flags. The PROPERTY_ constants spell
 * the field names as strings for Realm queries and sorts, so renaming a field means changing its
 * constant too; unreadCount has no constant. Setters here return nothing, unlike the fluent
 * BuddyData.
 */
package com.teltetro.skyhighenglish.models;

import io.realm.RealmObject;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;

public class BuddyModel extends RealmObject {
    public static final String PROPERTY_GENDER = "gender";
    public static final String PROPERTY_LAST_ACTIVITY = "lastActivityTime";
    public static final String PROPERTY_LAST_MESSAGE = "lastMessage";
    public static final String PROPERTY_BUDDY_ID = "buddyID";
    public static final String PROPERTY_NAME = "name";
    public static final String PROPERTY_PHOTO = "photo";
    public static final String PROPERTY_IS_BLOCKED = "isBlocked";
    public static final String PROPERTY_CLIPBOARD = "clipboard";
    public static final String PROPERTY_NOTIFICATION_ID = "notificationID";
    public static final String PROPERTY_TIMESTAMP = "timestamp";
    public static final String PROPERTY_IS_MUTED = "isMuted";

    /**
     * As primary key, buddyID must be unique across stored buddies; Realm rejects a second insert
     * with the same id unless the write uses an update-or-insert call.
     */
    @PrimaryKey
    @Index
    private String buddyID;
    private String name;
    private String photo;
    private String lastMessage;
    private String clipboard;
    private String gender;
    private long lastActivityTime;
    /**
     * Kept separate from lastActivityTime; each long is stored exactly as set, with no conversion
     * here.
     */
    private long timestamp;
    /**
     * Stored per buddy alongside the unread count; both default to zero on a new record.
     */
    private int notificationID;
    private int unreadCount;
    private boolean isBlocked;
    private boolean isMuted;

    /**
     * Realm needs this public no-argument constructor; it starts photo and lastMessage as empty
     * strings rather than null, while name, clipboard and gender stay null until set.
     */
    public BuddyModel() {
        this.photo = "";
        this.lastMessage = "";
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public String getClipboard() {
        return clipboard;
    }

    public void setClipboard(String clipboard) {
        this.clipboard = clipboard;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getBuddyID() {
        return buddyID;
    }

    public void setBuddyID(String buddyID) {
        this.buddyID = buddyID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public int getNotificationID() {
        return notificationID;
    }

    public void setNotificationID(int notificationID) {
        this.notificationID = notificationID;
    }

    public long getLastActivityTime() {
        return lastActivityTime;
    }

    public void setLastActivityTime(long lastActivityTime) {
        this.lastActivityTime = lastActivityTime;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public boolean isBlocked() {
        return isBlocked;
    }

    public void setBlocked(boolean blocked) {
        isBlocked = blocked;
    }

    public boolean isMuted() {
        return isMuted;
    }

    public void setMuted(boolean muted) {
        isMuted = muted;
    }
}
