/*
 * Fixed catalogue of feedback labels: seven compliments keyed com1 to com7 and ten pieces of
 * advice keyed adv1 to adv10, filled once per instance in the constructor.
 */
package com.teltetro.skyhighenglish.models;

import java.util.HashMap;
import java.util.Map;

public class FeedbackData {

    Map<String, String> compliments = new HashMap<>();
    Map<String, String> advice = new HashMap<>();

    public FeedbackData() {

        compliments.put("com1", "Good listener");
        compliments.put("com2", "Friendly");
        compliments.put("com3", "Speaks clearly");
        compliments.put("com4", "Interesting person");
        compliments.put("com5", "Respectful and polite");
        compliments.put("com6", "Helps me with my English");
        compliments.put("com7", "Helps me express myself");

        advice.put("adv1", "Speak more");
        advice.put("adv2", "Listen more");
        advice.put("adv3", "Improve pronunciation");
        advice.put("adv4", "Improve grammar");
        advice.put("adv5", "Be kinder");
        advice.put("adv6", "Find a quiet place");
        advice.put("adv7", "Get a stable internet");
        advice.put("adv8", "Be less intrusive");
        advice.put("adv9", "Don't flirt");
        advice.put("adv10", "Use only English");

    }

    /**
     * Returns the live map, not a copy, so a caller's changes alter this instance; HashMap
     * iteration does not follow key order, and even sorted as strings adv10 falls between adv1 and
     * adv2.
     */
    public Map<String, String> getAllCompliments() {
        return compliments;
    }

    public Map<String, String> getAllAdvice() {
        return advice;
    }

    /**
     * An unknown id, such as "com8", yields null.
     */
    public String getComplimentById(String id) {
        return compliments.get(id);
    }

    public String getAdviceById(String id) {
        return advice.get(id);
    }

}
