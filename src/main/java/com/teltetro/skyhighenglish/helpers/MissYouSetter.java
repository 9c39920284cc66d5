/*
 * Schedules a daily wake-up broadcast to AlarmReceiver at 18:30 local time. The broadcast carries
 * the "miss_you" action. The PendingIntent is built once in the constructor, so setAlarm and
 * cancelAlarm both act on the same alarm.
 */
package com.teltetro.skyhighenglish.helpers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.icu.util.Calendar;

import com.teltetro.skyhighenglish.broadcastReceivers.AlarmReceiver;

import java.util.Date;

/**
 * This will set alarm at 6:30 in evening
 */

public class MissYouSetter {

    private final Context ctx;
    private final AlarmManager alarmManager;
    private final PendingIntent pendingIntent;

    public MissYouSetter(Context ctx) {
        this.ctx = ctx;
        this.alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        this.pendingIntent = getAlarmIntent();
    }

    private PendingIntent getAlarmIntent() {
        Intent intent = new Intent(ctx.getApplicationContext(), AlarmReceiver.class);
        intent.putExtra("alarm_action", "miss_you");
        // The request code and extras identify this alarm, which keeps it apart from the reminder
        // alarm. FLAG_UPDATE_CURRENT refreshes the extras of an existing match.
        return PendingIntent.getBroadcast(ctx.getApplicationContext(), AlarmReceiver.RC_MISS_YOU,
                intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public void setAlarm() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 18);
        calendar.set(Calendar.MINUTE, 30);
        calendar.set(Calendar.SECOND, 0);

        // if current time is already past given time, fire the alarm for tomorrow
        if (calendar.getTime().compareTo(new Date()) < 0) {
            // Example: called at 19:00, the 18:30 time today is already past, so the first alarm
            // is set for 18:30 tomorrow.
            calendar.add(Calendar.DATE, 1);
        }

        if (alarmManager != null) {
            // Cancelling first replaces any earlier schedule rather than adding a duplicate.
            cancelAlarm();
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                    calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
        }
    }

    public void cancelAlarm() {
        if (alarmManager != null)
            alarmManager.cancel(pendingIntent);
    }
}
