/*
 * Settings screen that keeps four privacy switches in step with a server and turns reminders on or
 * off. onCreatePreferences inflates the preferences from XML, finds the switches and attaches
 * change listeners, then loadPrefs fetches the server values behind a loading dialog and sets the
 * switches on the UI thread. A missing response or a missing "prefs" object shows an error toast
 * and finishes the activity. Each switch change is sent as a string through NetworkJobs.setPref on
 * its own thread: lastSeen and age are inverted so that on sends "0", premiumBrOnly sends "1" for
 * on, and isPrivate sends "true" or "false".
 */
package com.teltetro.skyhighenglish.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreference;

import com.teltetro.skyhighenglish.R;
import com.teltetro.skyhighenglish.activities.ReminderActivity;
import com.teltetro.skyhighenglish.helpers.NetworkJobs;
import com.teltetro.skyhighenglish.helpers.ReminderSetter;

import org.json.JSONObject;

public class PreferenceFragment extends PreferenceFragmentCompat {

    /**
     * Kept as fields because the loadPrefs callback sets their state after the fetch.
     */
    private SwitchPreference lastSeenSwitch, ageSwitch, premiumBrSwitch, isPrivateSwitch;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.preferences, rootKey);

        lastSeenSwitch = findPreference(getString(R.string.pref_hideLastSeen));
        ageSwitch = findPreference(getString(R.string.pref_hideMyAge));
        premiumBrSwitch = findPreference(getString(R.string.pref_premiumBrOnly));
        isPrivateSwitch = findPreference(getString(R.string.pref_privateAccount));
        SwitchPreference enableReminder = findPreference(getString(R.string.pref_enableReminders));

        // newValue is the Boolean new state of a SwitchPreference, so its text is "true" or
        // "false".
        lastSeenSwitch.setOnPreferenceChangeListener((Preference preference, Object newValue) -> {
            if (newValue.toString().equals("true")) {
                // Server value "0" means hidden; loadPrefs reads "0" back as checked, matching
                // this mapping.
                setPref("lastSeen", "0");
            } else {
                setPref("lastSeen", "1");
            }
            return true;
        });

        premiumBrSwitch.setOnPreferenceChangeListener((Preference preference, Object newValue) -> {
            if (newValue.toString().equals("true")) {
                // Unlike lastSeen and age, this value is not inverted: on sends "1".
                setPref("premiumBrOnly", "1");
            } else {
                setPref("premiumBrOnly", "0");
            }
            return true;
        });

        ageSwitch.setOnPreferenceChangeListener((Preference preference, Object newValue) -> {
            if (newValue.toString().equals("true")) {
                setPref("age", "0");
            } else {
                setPref("age", "1");
            }
            return true;
        });

        isPrivateSwitch.setOnPreferenceChangeListener((preference, newValue) -> {
            // Sent as the text "true" or "false" and read back with optBoolean.
            setPref("isPrivate", newValue.toString());
            return true;
        });

        enableReminder.setOnPreferenceChangeListener((preference, newValue) -> {
            if (getActivity() != null) {
                if (newValue.toString().equals("true")) {
                    // Turning on opens ReminderActivity; the listener returns true, so the switch
                    // stays on whatever that screen does.
                    getActivity().startActivity(new Intent(getActivity(), ReminderActivity.class));
                } else {
                    // Turning off cancels the alarm and stores a launch count of 4 under
                    // pref_reminderSetterLaunchCount.
                    cancelAlarm();
                    PreferenceManager.getDefaultSharedPreferences(getActivity())
                            .edit().putInt(getString(R.string.pref_reminderSetterLaunchCount), 4).apply();
                }
            }

            // The change is kept even when no activity is attached and nothing else runs.
            return true;
        });

        loadPrefs();
    }

    private void cancelAlarm() {
        if (getContext() == null) return;
        new ReminderSetter(getContext()).cancelAlarm();
    }

    private void setPref(String pref, String val) {
        // Each change starts its own thread and the call's result is not read, so the switch keeps
        // its new state either way.
        new Thread(() -> {
            new NetworkJobs().setPref(pref, val);
        }).start();
    }

    private void loadPrefs() {
        Activity activity;
        if ((activity = getActivity()) == null) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(R.layout.loading_dialog);
        // show creates and displays the dialog; it is dismissed only in the UI callback below.
        AlertDialog progressDialog = builder.show();

        new Thread(() -> {
            JSONObject result = new NetworkJobs().getPrefs();

            // The finishing check runs before posting and again on the UI thread, since the
            // activity can finish in between.
            if (activity != null && !activity.isFinishing()) {
                activity.runOnUiThread(() -> {
                    if (activity.isFinishing()) {
                        return;
                    }

                    progressDialog.dismiss();

                    if (result == null) {
                        showErrorAndExit();
                    } else {
                        // The response is expected to hold the values under a "prefs" object.
                        JSONObject prefs = result.optJSONObject("prefs");

                        if (prefs == null) {
                            showErrorAndExit();
                        } else {
                            // setChecked does not call the change listeners, so loading these
                            // values sends nothing back; missing keys give "" or false and leave
                            // the switches off.
                            lastSeenSwitch.setChecked(prefs.optString("lastSeen").equals("0"));
                            isPrivateSwitch.setChecked(prefs.optBoolean("isPrivate"));
                            ageSwitch.setChecked(prefs.optString("age").equals("0"));
                            premiumBrSwitch.setChecked(prefs.optString("premiumBrOnly").equals("1"));
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The parent builds the list view; its background then comes from the theme's appBG
        // attribute.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        Activity activity = getActivity();
        if (activity != null) {
            TypedValue background = new TypedValue();
            activity.getTheme().resolveAttribute(R.attr.appBG, background, true);
            view.setBackgroundColor(background.data);
        }
        return view;
    }

    private void showErrorAndExit() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            Toast.makeText(getActivity(), R.string.server_error, Toast.LENGTH_SHORT).show();
            // Finishing the host activity closes the settings screen after a failed load.
            requireActivity().finish();
        }
    }
}
