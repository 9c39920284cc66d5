// Stand-in for com.google.android.gms.ads.AdError (AdMob): the app reads none of its details.
package com.google.android.gms.ads;

public class AdError {
    /**
     * Code, message and domain are dropped; the real AdError keeps them for its getters.
     */
    public AdError(int code, String message, String domain) {
    }
}
