/*
 * Shows a full-screen ad with a close control and an upgrade button that opens SubsActivity, and
 * holds back the back button for a while. onCreate wires the buttons and a back callback, then
 * starts a five-second CountDownTimer. Its ticks relabel the close control, and its end lets back
 * close the screen. onPause records when the ad was last shown in default shared preferences and
 * drops the timer. onResume closes the screen when a call is in progress.
 */
package com.teltetro.skyhighenglish.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.teltetro.skyhighenglish.MyApplication;
import com.teltetro.skyhighenglish.R;

public class AdActivity extends AppCompatActivity {

    // FIELDS
    private CountDownTimer exitTimer;
    /**
     * Back presses left before back closes the screen. From 2, the first two presses only count
     * down and the third finishes. The timer's end or onPause sets it to 0, so the next press
     * finishes at once.
     */
    private int exitCounter = 2;
    private SharedPreferences prefs;
    private TextView closeBtn;

    // STARTING POINT
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad);

        closeBtn = findViewById(R.id.ad_close_btn);
        Button upgradeButton = findViewById(R.id.upgrade_button);

        closeBtn.setOnClickListener(view -> finish());
        upgradeButton.setOnClickListener(view -> {
            startActivity(new Intent(AdActivity.this, SubsActivity.class));
            finish();
        });

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (exitCounter <= 0) {
                    finish();
                } else {
                    exitCounter--;
                }
            }
        };
        getOnBackPressedDispatcher().addCallback(callback);

        startTimer();
    }

    // Counts down 5 seconds on the close button before the back button can close the activity
    private void startTimer() {
        if (exitTimer == null) {
            exitTimer = new CountDownTimer(5000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // The label counts 5 down to 1. For example, millisUntilFinished=4987 shows
                    // 4+1=5.
                    closeBtn.setText(String.valueOf((millisUntilFinished / 1000) + 1));
                }

                @Override
                public void onFinish() {
                    exitCounter = 0; // now allow closing activity with back button too
                    closeBtn.setText("X");
                    closeBtn.setEnabled(true);
                }
            };
        }
        exitTimer.start();
    }

    @Override
    protected void onPause() {
        prefs.edit()
                .putLong(getString(R.string.pref_lastAdTime), System.currentTimeMillis())
                .apply();
        if (exitTimer != null) {
            exitTimer.cancel();
            exitTimer = null;
        }
        // After leaving and returning, back closes the screen straight away. The countdown is only
        // started from onCreate.
        exitCounter = 0;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // close activity immediately if the call has been started/received
        if (Boolean.TRUE.equals(MyApplication.isLineBusy.getValue()) || MyApplication.isOnTeleCall) {
            finish();
        }
    }
}
