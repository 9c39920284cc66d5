/*
 * In-memory profile of a chat partner, separate from the Realm classes, built with chainable
 * setters that return this. Most text fields start as empty strings and gender starts as "male",
 * so readers can use them without null checks, while name, userId and hobbies start null until
 * they are set.
 */
package com.teltetro.skyhighenglish.models;

import java.util.ArrayList;

public class BuddyData {
    //   VARIABLES
    private String name;
    private String dpUrl="";
    /**
     * Reached only through getEbUserId and setEbUserId, so the accessor names differ from the
     * field name.
     */
    private String userId;
    private String country = "";
    private String lastMsg = "";
    private String language = "";
    private String about = "";
    private String gender = "male";
    /**
     * Stored by reference exactly as passed, with no copy, so later edits to the caller's list
     * show up here; null until setHobbies is called.
     */
    private ArrayList<String> hobbies;
    /**
     * Zero means unset for both dob and lastActivityTime; their units are whatever the caller
     * supplies.
     */
    private long dob = 0;
    private long lastActivityTime = 0;
    /**
     * Count and flag default to zero and false, so a freshly built buddy has no unread messages
     * and is not muted.
     */
    private int unreadCount = 0;
    private boolean isMuted = false;

    //    GETTERS AND SETTERS
    public ArrayList<String> getHobbies() {
        return hobbies;
    }

    public BuddyData setHobbies(ArrayList<String> hobbies) {
        this.hobbies = hobbies;
        return this;
    }

    public String getGender() {
        return gender;
    }

    public BuddyData setGender(String gender) {
        this.gender = gender;
        return this;
    }

    public long getLastActivityTime() {
        return lastActivityTime;
    }

    public BuddyData setLastActivityTime(long lastActivityTime) {
        this.lastActivityTime = lastActivityTime;
        return this;
    }

    public String getAbout() {
        return about;
    }

    public BuddyData setAbout(String about) {
        this.about = about;
        return this;
    }

    public String getLanguage() {
        return language;
    }

    public BuddyData setLanguage(String language) {
        this.language = language;
        return this;
    }

    public long getDob() {
        return dob;
    }

    public BuddyData setDob(long dob) {
        this.dob = dob;
        return this;
    }

    public String getCountry() {
        return country;
    }

    public BuddyData setCountry(String country) {
        this.country = country;
        return this;
    }

    public String getName() {
        return name;
    }

    public BuddyData setName(String name) {
        this.name = name;
        return this;
    }

    public String getDpUrl() {
        return dpUrl;
    }

    public BuddyData setDpUrl(String dpUrl) {
        this.dpUrl = dpUrl;
        return this;
    }

    public String getEbUserId() {
        return userId;
    }

    public BuddyData setEbUserId(String ebUserId) {
        this.userId = ebUserId;
        return this;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public BuddyData setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
        return this;
    }

    public String getLastMsg() {
        return lastMsg;
    }

    public BuddyData setLastMsg(String lastMsg) {
        this.lastMsg = lastMsg;
        return this;
    }

    public boolean isMuted() {
        return isMuted;
    }

    public BuddyData setMuted(boolean muted) {
        isMuted = muted;
        return this;
    }
}
