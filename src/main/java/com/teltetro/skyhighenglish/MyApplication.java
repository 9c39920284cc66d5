/*
 * Sets up process-wide services when the app process starts, and holds static state that other
 * classes read and write. In onCreate, secondary processes get their own WebView data directory,
 * crash reports are tagged with the device's Android ID, the default Realm database is configured,
 * the ads SDK and the emoji provider start, and cellular call tracking begins. The static fields
 * hold the server URLs, all built from one base, plus flags for a busy line, an active call screen
 * and a cellular call, and pending share text.
 */
package com.teltetro.skyhighenglish;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import androidx.lifecycle.MutableLiveData;

import com.google.android.gms.ads.MobileAds;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.vanniktech.emoji.EmojiManager;
import com.vanniktech.emoji.ios.IosEmojiProvider;

import io.realm.Realm;
import io.realm.RealmConfiguration;

public class MyApplication extends Application {

    // The app's own server; a run or test points it elsewhere with -Dskyhigh.server=<url>
    public static final String CHAT_API_URL = System.getProperty("skyhigh.server", "https://service.example");
    public static final String MAIN_API_URL = CHAT_API_URL + "/api/";
    public static final String NO_DP_URL = CHAT_API_URL + "/public_files/dp?user_id=no_dp.png";
    public static final String NO_DP_URL_MALE = CHAT_API_URL + "/public_files/dp?user_id=no_dp_male.png";
    public static final String NO_DP_URL_FEMALE = CHAT_API_URL + "/public_files/dp?user_id=no_dp_female.png";

    public static MutableLiveData<Boolean> isLineBusy = new MutableLiveData<>(false);
    public static MutableLiveData<Boolean> isCallScreenActive = new MutableLiveData<>(false);
    public static boolean isOnTeleCall = false;
    public static String shareText = "";
    private PhoneStateListener callStateListener;

    @Override
    public void onCreate() {
        super.onCreate();

        // getProcessName needs API 28. From that level, processes may not share a WebView data
        // directory, so only a process whose name differs from the package name gets a suffix.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = getProcessName();
            String myPackageName = getPackageName();
            if (!myPackageName.equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        }

        // set Firebase Crashlytics user identifier
        FirebaseCrashlytics.getInstance().setUserId(getAndroidId());

        // initialize Realm
        Realm.init(getApplicationContext());
        // This needs Realm.init above it. With deleteRealmIfMigrationNeeded, raising schemaVersion
        // without a migration discards locally stored data.
        RealmConfiguration config = new RealmConfiguration.Builder()
                .name("skyhighenglish.realm") // file name
                .schemaVersion(1L)            // schema version
                .deleteRealmIfMigrationNeeded()  // re-create database if schema mismatch
                .build();
        Realm.setDefaultConfiguration(config);

        MobileAds.initialize(getApplicationContext());

        EmojiManager.install(new IosEmojiProvider());

        // If READ_PHONE_STATE is not yet granted, this call returns without registering, and a
        // later call after the grant registers it.
        listenToCallState();
    }

    /**
     * Keeps isOnTeleCall set while a cellular call is ringing or in progress. Listens once, and
     * only while READ_PHONE_STATE is held (the call screen asks for it).
     */
    public void listenToCallState() {
        // The null check makes repeat calls no-ops, so at most one listener is ever registered.
        if (callStateListener != null || checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) return;
        callStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String phoneNumber) {
                isOnTeleCall = state != TelephonyManager.CALL_STATE_IDLE;
            }
        };
        ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * Always returns a non-null string: the fallback covers both a null ID and any exception from
     * the lookup.
     */
    private String getAndroidId() {
        try {
            String id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            return id != null ? id : "unknown_device";
        }catch (Exception e){
            return "unknown_device";
        }
    }
}
