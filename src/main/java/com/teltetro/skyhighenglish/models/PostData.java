/*
 * Mutable holder for one post, filled one field at a time through the setters and read back
 * through the getters. Nothing here parses or checks a value, so wordsArray and duration stay raw
 * strings for their readers to decode.
 */
package com.teltetro.skyhighenglish.models;

/**
 * One post of the posts list. wordsArray holds the post's words as a JSON array string, duration is
 * an ISO-8601 length such as "PT4M13S", and contentType is "video", "audio" or another type.
 */
public class PostData {
    /**
     * Every field is null until its setter runs, and a getter called before that returns null.
     */
    private String postUrl, thumbnailUrl, title, wordsArray, duration, contentType;

    public String getPostUrl() {
        return postUrl;
    }

    public void setPostUrl(String postUrl) {
        this.postUrl = postUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getWordsArray() {
        return wordsArray;
    }

    public void setWordsArray(String wordsArray) {
        this.wordsArray = wordsArray;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }
}
