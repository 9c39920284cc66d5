// Stand-in for com.google.android.gms.ads.MobileAds (AdMob): initialising does nothing; no ad
// service is reachable here, so every ad load reports no fill.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {
    public static void initialize(Context context) {
        Log.i("MobileAds", "AdMob stand-in initialised: every ad load reports no fill");
    }
}
