/*
 * Robolectric tests of the daily reminder. DailyNotificationReceiver.registerAlarm reads
 * "show_notification" and "notification_time". It either schedules a repeating daily alarm and
 * enables BootReceiver, or cancels the alarm and disables the receiver. Other tests check that
 * firing the alarm posts a notification that opens HeartRateActivity, and that a boot broadcast
 * sets the alarm again. The last test drives SettingsActivity's breath list and reminder checkbox.
 * Each test writes the default shared preferences and inspects Robolectric's shadow alarm,
 * notification and package managers.
 */
package it.daltavex.heartrate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.provider.Settings;

import it.daltavex.heartrate.activities.CustomBreathActivity;
import it.daltavex.heartrate.activities.HeartRateActivity;
import it.daltavex.heartrate.activities.SettingsActivity;
import it.daltavex.heartrate.data.BreathSettings;

import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    /**
     * The component whose enabled state the tests read; it is the receiver that handles the boot
     * broadcast.
     */
    private final ComponentName boot = new ComponentName(app, BootReceiver.class);

    @Before
    public void twentyFourHourClock() {
        // Fixes the system 12/24-hour setting before every test, so nothing depends on the host's
        // default.
        Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "24");
    }

    private int bootReceiverState() {
        // Gives COMPONENT_ENABLED_STATE_DEFAULT until something sets the state, so the asserts
        // below see a state set by the code under test.
        return app.getPackageManager().getComponentEnabledSetting(boot);
    }

    @Test
    public void registerAlarmSetsTheDailyAlarmAtTheSetTimeOrCancelsIt() {
        // commit() writes at once, so registerAlarm reads these values.
        prefs.edit().putBoolean("show_notification", true).putString("notification_time", "07:30").commit();
        DailyNotificationReceiver.registerAlarm(app);
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(1, scheduled.size());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(scheduled.get(0).getTriggerAtMs());
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        long ahead = at.getTimeInMillis() - System.currentTimeMillis();
        // The alarm must be the next 07:30 to come: within one day ahead, with a minute's slack
        // for a run at 07:30 itself. At 08:00, for example, it is 23.5 h ahead.
        assertTrue(ahead > -60000 && ahead <= AlarmManager.INTERVAL_DAY);
        assertEquals(AlarmManager.INTERVAL_DAY, scheduled.get(0).getIntervalMs());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, bootReceiverState());

        // Switching off must remove the alarm and disable the boot receiver as well.
        prefs.edit().putBoolean("show_notification", false).commit();
        DailyNotificationReceiver.registerAlarm(app);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, bootReceiverState());
    }

    @Test
    public void theAlarmPostsTheReminderWhoseTapOpensTheApp() {
        // No time is set, so the alarm is at the default time; the test fires it whatever that
        // time is.
        prefs.edit().putBoolean("show_notification", true).commit();
        DailyNotificationReceiver.registerAlarm(app);
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        // Runs the broadcast's receiver, which posts the notification, on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals(app.getString(R.string.reminder_text), shadowOf(posted.get(0)).getContentText());
        // The intent wrapped by the notification's PendingIntent.
        Intent opens = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(HeartRateActivity.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void bootReceiverSetsTheAlarmAgainAfterAReboot() {
        // The reminder is on and its receiver enabled, but the reboot cleared the alarm.
        prefs.edit().putBoolean("show_notification", true).commit();
        // A reboot leaves the enabled state set, so only the alarm needs setting again.
        app.getPackageManager().setComponentEnabledSetting(boot, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 0);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The broadcast reaches BootReceiver only when the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, alarms.getScheduledAlarms().size());
    }

    @SuppressWarnings("deprecation")
    @Test
    public void settingsGiveEachPatternAndTheReminderFollowsItsSwitch() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListPreference breath = (ListPreference) settings.findPreference("breath");
        String[] values = {"relax", "energy", "balanced", "custom"};
        String[] names = {"Relax", "Energy", "Balanced", "Custom"};
        for (int i = 0; i < values.length; i++) {
            // What the list's dialog does with a choice.
            if (breath.getOnPreferenceChangeListener().onPreferenceChange(breath, values[i])) breath.setValue(values[i]);
            assertEquals(names[i], new BreathSettings(app).getName());
        }
        assertEquals(CustomBreathActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        CheckBoxPreference reminder = (CheckBoxPreference) settings.findPreference("show_notification");
        // setChecked stores the value, and the reminder must follow it: off disables the boot
        // receiver, on schedules one alarm and enables it again.
        reminder.setChecked(false);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, bootReceiverState());
        reminder.setChecked(true);
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, bootReceiverState());
    }
}
