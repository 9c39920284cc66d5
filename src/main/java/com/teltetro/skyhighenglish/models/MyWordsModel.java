/*
 * Realm-persisted entry for one saved word, keyed by the word itself, tracking when it was added
 * and last updated, how many definitions it has, which one was last shown and a repeat count. The
 * PROPERTY_ constants spell the field names for string-based queries.
 */
package com.teltetro.skyhighenglish.models;

import io.realm.RealmObject;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;

public class MyWordsModel extends RealmObject {
    public static final String PROPERTY_WORD = "word";
    public static final String PROPERTY_DATE_ADDED = "dateAdded";
    public static final String PROPERTY_LAST_UPDATED = "lastUpdated";
    public static final String PROPERTY_LAST_SHOWED_DEF = "lastShowedDef";
    public static final String PROPERTY_RC = "repeatCount";
    public static final String PROPERTY_NUM_OF_DEFS = "numberOfDefs";

    /**
     * The word text is the primary key, so the same word with matching case cannot be stored
     * twice.
     */
    @PrimaryKey
    @Index
    private String word;
    private long dateAdded;
    private long lastUpdated;
    /**
     * Defaults to zero; nothing here ties it to numberOfDefs, so callers must keep it in range
     * themselves.
     */
    private int lastShowedDef;
    private int repeatCount;
    private int numberOfDefs;

    public MyWordsModel() {
    }

    public long getDateAdded() {
        return dateAdded;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    public int getNumberOfDefs() {
        return numberOfDefs;
    }

    public void setNumberOfDefs(int numberOfDefs) {
        this.numberOfDefs = numberOfDefs;
    }

    public int getLastShowedDef() {
        return lastShowedDef;
    }

    public void setLastShowedDef(int lastShowedDef) {
        this.lastShowedDef = lastShowedDef;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public int getRepeatCount() {
        return repeatCount;
    }

    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    public long getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(long lastUpdated) {
        this.lastUpdated = lastUpdated;
    }
}
