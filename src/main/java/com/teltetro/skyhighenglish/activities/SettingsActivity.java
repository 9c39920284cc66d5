/*
 * Shows the app's settings by placing one PreferenceFragment in the settings container, with a
 * back button that closes the screen.
 */
package com.teltetro.skyhighenglish.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.teltetro.skyhighenglish.R;
import com.teltetro.skyhighenglish.fragments.PreferenceFragment;

/** Hosts PreferenceFragment, which closes this screen when the server cannot load the settings. */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // The back button only finishes this activity.
        findViewById(R.id.back_btn).setOnClickListener(v -> finish());

        // A recreated activity gets its fragment back from the saved state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.settings_container, new PreferenceFragment())
                    .commit();
        }
    }
}
