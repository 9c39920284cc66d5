// Stand-in for com.google.android.gms.ads.AdView (AdMob banner): an empty FrameLayout whose load
// reports no fill, asynchronously on the main looper (the app sets no ad listener, so it is logged).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Needs no ad size or ad unit id, unlike the real AdView, which throws IllegalStateException
     * when they are missing.
     */
    public void loadAd(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(() ->
                Log.i("AdView", "banner failed to load: code " + AdRequest.ERROR_CODE_NO_FILL + ", No fill."));
    }
}
