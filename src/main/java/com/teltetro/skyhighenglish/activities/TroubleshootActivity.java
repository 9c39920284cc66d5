/*
 * Builds a status screen of three checks, each paired with a button: the incoming-call
 * notification channel, the system's background restriction on the app, and the saved
 * do-not-disturb preference. onCreate only wires the views and buttons, while onResume reads all
 * three states and sets each text, so the texts are first filled at the first resume. The
 * notification and background buttons leave for system settings pages, and coming back runs
 * onResume again, which redraws the texts with any change made there.
 */
package com.teltetro.skyhighenglish.activities;

import android.app.ActivityManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.teltetro.skyhighenglish.R;
import com.teltetro.skyhighenglish.helpers.NotificationHelper;

/**
 * Shows the states the app checks before it rings or notifies (the call notification channel,
 * background restriction, the in-app do-not-disturb switch), each with a way to its setting.
 */
public class TroubleshootActivity extends AppCompatActivity {

    /**
     * Set once in onCreate and written by every onResume; onCreate always runs first, so they are
     * never null when read.
     */
    private TextView notificationTxt, backgroundTxt, dndTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_troubleshoot);

        notificationTxt = findViewById(R.id.notificationTxt);
        backgroundTxt = findViewById(R.id.backgroundTxt);
        dndTxt = findViewById(R.id.dndTxt);

        findViewById(R.id.back_btn).setOnClickListener(v -> finish());
        findViewById(R.id.notificationBtn).setOnClickListener(v -> openNotificationSettings());
        findViewById(R.id.backgroundBtn).setOnClickListener(v -> openAppInfo());
        // The do-not-disturb switch is in My Account, the only screen that opens this one.
        findViewById(R.id.dndBtn).setOnClickListener(v -> finish());
    }

    /** Read again on every resume, so a change made in the system settings shows on return. */
    @Override
    protected void onResume() {
        super.onResume();
        // The same check CallService and OpenTalkActivity make before ringing; it is false when
        // the app's notifications are off as a whole too.
        boolean callChannelOn = new NotificationHelper(this)
                .isNotificationChannelEnabled(NotificationHelper.INCOMING_CALL_CHANNEL_ID);
        notificationTxt.setText(callChannelOn ? R.string.activity_troubleshoot_notifications_ok
                : R.string.call_notifications_disabled_msg);

        // The check only exists from API 28, so older devices always report the app as not
        // restricted.
        boolean restricted = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            restricted = ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).isBackgroundRestricted();
        }
        backgroundTxt.setText(restricted ? R.string.background_restriction_msg
                : R.string.activity_troubleshoot_background_ok);

        // A key that was never written reads as false, so the screen reports do-not-disturb as off
        // until the switch has been saved once.
        boolean dnd = PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean(getString(R.string.pref_dnd), false);
        dndTxt.setText(dnd ? R.string.dnd_active_msg : R.string.dnd_off_msg);
    }

    private void openNotificationSettings() {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
        // Read by the settings app before API 26.
        intent.putExtra("app_package", getPackageName());
        // The uid goes along with the package name for the same older settings pages.
        intent.putExtra("app_uid", getApplicationInfo().uid);
        startActivity(intent);
    }

    private void openAppInfo() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A package-scheme URI naming this app opens its own details page rather than a list of
        // apps.
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(intent);
    }
}
