/*
 * Lets the user pick a daily reminder time and hands it to ReminderSetter. On each resume the
 * picker is preset from the saved hour and minute, but only when reminders are enabled, and a
 * launch counter in preferences is incremented. Pressing set schedules the alarm, shows a done or
 * error toast, and closes the screen whatever the outcome.
 */
package com.teltetro.skyhighenglish.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.teltetro.skyhighenglish.R;
import com.teltetro.skyhighenglish.helpers.ReminderSetter;

public class ReminderActivity extends AppCompatActivity implements View.OnClickListener{

    private ImageButton backBtn;
    private Button setBtn;
    private TimePicker timePicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reminder);

        backBtn = findViewById(R.id.back_btn);
        setBtn = findViewById(R.id.setReminderBtn);
        timePicker = findViewById(R.id.timePicker);

        backBtn.setOnClickListener(this);
        setBtn.setOnClickListener(this);
    }

    private void setAlarm(){
        // TimePicker returns the hour in 24-hour form (0 to 23) whatever the display mode.
        final int hour = timePicker.getHour();
        final int minute = timePicker.getMinute();
        final ReminderSetter reminderSetter = new ReminderSetter(this);
        // ReminderSetter reports whether scheduling succeeded, and only that decides which toast
        // appears.
        final boolean isSuccess = reminderSetter.setAlarm(hour,minute);
        if(isSuccess)showToast(R.string.done);
        else showToast(R.string.error);
        // The screen closes after both success and failure.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setTimePickerAndLc();
    }

    private void setTimePickerAndLc(){
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        final int savedHour = prefs.getInt(getString(R.string.pref_reminderHour),0);
        final int savedMinute = prefs.getInt(getString(R.string.pref_reminderMinute),0);
        final boolean areRemindersEnabled = prefs.getBoolean(getString(R.string.pref_enableReminders),false);
        // When reminders are off, the saved values are ignored and the picker keeps its default
        // time.
        if(areRemindersEnabled) {
            timePicker.setHour(savedHour);
            timePicker.setMinute(savedMinute);
        }

        // The counter grows on every resume, not only on first launch: a stored 0 becomes 1, then
        // 2 the next time the screen resumes.
        int launchCount = prefs.getInt(getString(R.string.pref_reminderSetterLaunchCount),0);
        launchCount++;
        prefs.edit().putInt(getString(R.string.pref_reminderSetterLaunchCount),launchCount).apply();
    }

    private void showToast(int res_id){
        // No toast is shown once the activity is already finishing.
        if(isFinishing())return;
        Toast.makeText(this, res_id, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View view) {
        if(view==backBtn) finish();
        if(view==setBtn)setAlarm();
    }
}
