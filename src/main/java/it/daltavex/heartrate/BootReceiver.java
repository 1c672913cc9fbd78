/*
 * Puts the daily reminder back after the device boots, by calling registerAlarm when the boot
 * broadcast arrives.
 */
package it.daltavex.heartrate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Sets the daily reminder again after a reboot, which clears every alarm. registerAlarm enables
 * this receiver only while the reminder is on.
 */
public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Only the boot broadcast reschedules the reminder; any other action that reaches this
		// receiver does nothing.
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			DailyNotificationReceiver.registerAlarm(context);
		}
	}
}
