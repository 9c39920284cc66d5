/*
 * Forwards six call-page events to the CallScreenActivity given at construction, one activity
 * method per event. The bridge keeps no state of its own beyond that activity.
 */
package com.teltetro.skyhighenglish.helpers;

import com.teltetro.skyhighenglish.activities.CallScreenActivity;

/**
 * The bridge the call page reaches as "Android". WebView calls these on its own background thread;
 * each activity method posts its work to the main looper itself, so they are forwarded as they are.
 * The annotation is written out in full because this class shares its simple name.
 */
public class JavascriptInterface {
    /**
     * Every bridge method calls through this reference, so it must be set before the page can fire
     * any event.
     */
    private final CallScreenActivity activity;

    public JavascriptInterface(CallScreenActivity activity) {
        this.activity = activity;
    }

    /**
     * Page script can call only methods that carry this annotation; a public method without it
     * stays invisible to the page.
     */
    @android.webkit.JavascriptInterface
    public void onPeerConnected() {
        activity.onPeerConnected();
    }

    @android.webkit.JavascriptInterface
    public void onPeerError() {
        activity.onPeerError();
    }

    @android.webkit.JavascriptInterface
    public void onPeerStreamStart() {
        activity.onPeerStreamStart();
    }

    @android.webkit.JavascriptInterface
    public void onPeerDisconnect() {
        activity.onPeerDisconnect();
    }

    @android.webkit.JavascriptInterface
    public void onRemoteVideoPause() {
        activity.onRemoteVideoPause();
    }

    @android.webkit.JavascriptInterface
    public void onRemoteVideoError() {
        activity.onRemoteVideoError();
    }
}
