/*
 * Single-method callback through which implementers receive a user id string.
 */
package com.teltetro.skyhighenglish.interfaces;

public interface HomeFragmentsUpdateTrigger {
    public void onUpdateTrigger(String userId);
}
