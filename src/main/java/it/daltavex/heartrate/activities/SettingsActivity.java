/*
 * Shows the preferences from R.xml.settings and keeps the reminder alarm in step with them. While
 * this screen is resumed it listens to the default preferences, and a change to either reminder
 * key re-registers the alarm. Choosing "custom" as the breath pattern also opens
 * CustomBreathActivity.
 */
package it.daltavex.heartrate.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import it.daltavex.heartrate.DailyNotificationReceiver;
import it.daltavex.heartrate.R;

/**
 * The settings the app reads from the default preferences: the breath pattern, the BPM graph's
 * range and the daily reminder. Choosing the custom pattern opens its editor.
 */
public class SettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);

        findPreference("breath").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Returning true below still stores "custom" as the choice, so the editor opens
                // with that pattern already selected.
                if ("custom".equals(newValue)) {
                    startActivity(new Intent(SettingsActivity.this, CustomBreathActivity.class));
                }
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is registered only while this screen is resumed, so reminder changes made
        // while it is paused do not reach the alarm.
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onPause() {
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    /** The reminder's alarm follows its settings. */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Either the on/off switch or the time changing is enough to register the alarm again.
        if ("show_notification".equals(key) || "notification_time".equals(key)) {
            DailyNotificationReceiver.registerAlarm(this);
        }
    }
}
