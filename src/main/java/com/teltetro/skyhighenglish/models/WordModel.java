/*
 * Realm-persisted record holding a word, a free-form data string and the time it was added as a
 * long; only the word field is indexed.
 */
package com.teltetro.skyhighenglish.models;

import io.realm.RealmObject;
import io.realm.annotations.Index;

public class WordModel extends RealmObject {

    /**
     * Property-name strings must equal the field names dateAdded and word, so that Realm queries
     * and sorts by name resolve to these fields.
     */
    public static final String PROPERTY_DATE = "dateAdded";
    public static final String PROPERTY_WORD = "word";

    /**
     * The index speeds up equality lookups on word; it does not make the value unique.
     */
    @Index
    private String word;

    private String data;
    private long dateAdded;

    public long getDateAdded() {
        return dateAdded;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
