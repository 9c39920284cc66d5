/*
 * Turns an alarm broadcast into a notification, based on the "alarm_action" extra. "reminder"
 * shows the reminder notification only when the reminders preference is on. "miss_you" shows its
 * notification whatever that preference says. Broadcasts without the extra are ignored.
 */
package com.teltetro.skyhighenglish.broadcastReceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.teltetro.skyhighenglish.R;
import com.teltetro.skyhighenglish.helpers.NotificationHelper;

public class AlarmReceiver extends BroadcastReceiver {

    public static final int RC_REMINDER = 1212;
    public static final int RC_MISS_YOU = 1214;

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(
                context.getApplicationContext());
        String alarmAction = intent.getStringExtra("alarm_action");

        // Returning early here keeps the equals calls below from running on a null action.
        if (alarmAction == null) return;

        // check if reminders is enabled then show the notification
        if (prefs.getBoolean(context.getString(R.string.pref_enableReminders), false) && alarmAction.equals("reminder")) {
            new NotificationHelper(context).showReminderNotification();

            // even if reminders is disabled, the miss you notification will be shown regardless
        } else if (alarmAction.equals("miss_you")) {
            new NotificationHelper(context).showMissYouNotification();
        }
    }

}
