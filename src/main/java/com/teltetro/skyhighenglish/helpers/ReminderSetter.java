/*
 * Schedules a daily reminder broadcast to AlarmReceiver at a caller-chosen hour and minute. The
 * same PendingIntent, built in the constructor, is used both to set and to cancel the alarm. When
 * scheduling succeeds, the enabled flag and the chosen time are saved to default preferences.
 */
package com.teltetro.skyhighenglish.helpers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.icu.util.Calendar;

import androidx.preference.PreferenceManager;

import com.teltetro.skyhighenglish.R;
import com.teltetro.skyhighenglish.broadcastReceivers.AlarmReceiver;

import java.util.Date;

public class ReminderSetter {

    private final Context ctx;
    private final AlarmManager alarmManager;
    private final PendingIntent pendingIntent;

    public ReminderSetter(Context ctx) {
        this.ctx = ctx;
        this.alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        this.pendingIntent = getAlarmIntent();
    }

    private PendingIntent getAlarmIntent() {
        Intent intent = new Intent(ctx.getApplicationContext(), AlarmReceiver.class);
        intent.putExtra("alarm_action", "reminder");
        // The reminder request code and "reminder" extra keep this alarm separate from the
        // miss-you alarm sent to the same receiver.
        return PendingIntent.getBroadcast(ctx.getApplicationContext(), AlarmReceiver.RC_REMINDER,
                intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Hours are 0–23 and minutes 0–59 in the device's local time zone; seconds are zeroed so the
     * alarm fires on the minute.
     */
    public boolean setAlarm(int hours, int minutes) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hours);
        calendar.set(Calendar.MINUTE, minutes);
        calendar.set(Calendar.SECOND, 0);

        // if current time is already past given time, fire the alarm for tomorrow
        if (calendar.getTime().compareTo(new Date()) < 0) {
            // Example: setAlarm(8, 0) called at 09:15 schedules the first alarm for 08:00 the next
            // day and then every 24 hours.
            calendar.add(Calendar.DATE, 1);
        }

        if (alarmManager != null) {
            // Cancelling first replaces any earlier reminder instead of stacking two.
            cancelAlarm();
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                    calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);

            // Saving preferences
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext()).edit();
            // Preferences are saved only after the alarm is actually set, so the stored time
            // matches the scheduled one.
            editor.putBoolean(ctx.getString(R.string.pref_enableReminders), true).apply();
            editor.putInt(ctx.getString(R.string.pref_reminderHour), hours).apply();
            editor.putInt(ctx.getString(R.string.pref_reminderMinute), minutes).apply();

            return true;
        } else {
            // Without an alarm service nothing is scheduled or saved, and the caller learns this
            // from the false result.
            return false;
        }
    }

    public void cancelAlarm() {
        if (alarmManager != null)
            alarmManager.cancel(pendingIntent);
    }
}
