package com.teltetro.skyhighenglish.broadcastReceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.teltetro.skyhighenglish.R;
import com.teltetro.skyhighenglish.helpers.MissYouSetter;
import com.teltetro.skyhighenglish.helpers.ReminderSetter;

/**
 * Alarms set with AlarmManager are cleared on reboot, so they are scheduled again here.
 */
public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // check if the receiver receive A BOOT COMPLETED action from the intent
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(context.getApplicationContext());

            // the miss you alarm is set whether reminders are enabled or not
            new MissYouSetter(context).setAlarm();

            // if reminder is disabled by the user, just return
            if (!prefs.getBoolean(context.getString(R.string.pref_enableReminders), false)) return;

            // otherwise, set the reminder alarm
            int alarmHour = prefs.getInt(context.getString(R.string.pref_reminderHour), 0);
            int alarmMinute = prefs.getInt(context.getString(R.string.pref_reminderMinute), 0);
            new ReminderSetter(context).setAlarm(alarmHour, alarmMinute);
        }
    }

}
