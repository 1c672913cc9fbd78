/*
 * Shows a daily reminder notification and schedules or cancels the alarm that delivers it.
 * registerAlarm reads the show_notification and notification_time preferences. It then either sets
 * a repeating daily alarm whose broadcast comes back to onReceive of this same receiver, or
 * cancels that alarm. In both branches it also switches the BootReceiver component on or off, so
 * that component is enabled only while reminders are on. The alarm PendingIntent is built the same
 * way in both branches, which is what lets cancel match an alarm set earlier.
 */
package it.daltavex.heartrate;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.text.format.DateFormat;

import it.daltavex.heartrate.activities.HeartRateActivity;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public class DailyNotificationReceiver extends BroadcastReceiver {
	
	
	 @Override
	 public void onReceive(Context context, Intent intent) {
		 
		 
	 
		int icon = R.mipmap.ic_launcher;
		CharSequence contentTitle = context.getString(R.string.app_name);
		CharSequence contentText = context.getString(R.string.reminder_text);

		// Auto-cancel removes the notification when it is tapped, and DEFAULT_ALL applies the
		// system's default sound, vibration and lights.
		NotificationCompat.Builder mBuilder =
			    new NotificationCompat.Builder(context)
			    .setSmallIcon(icon)
				.setContentTitle(contentTitle)
				.setContentText(contentText)
				.setDefaults(Notification.DEFAULT_ALL)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(contentText))
		    .setAutoCancel(true);
			
			

		// Creates an explicit intent for an Activity in your app
		Intent resultIntent = new Intent(context, HeartRateActivity.class);
		// NEW_TASK is needed to start an activity from a receiver context, and CLEAR_TASK with it
		// opens HeartRateActivity in a fresh task rather than on top of an existing one.
		resultIntent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);


		PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(resultPendingIntent);
		
		NotificationManager mNotificationManager =
		    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		// The fixed id 0 means each day's reminder replaces the previous one if it is still
		// showing.
		mNotificationManager.notify(0, mBuilder.build());

	 }
	 
	 /**
	  * Register or cancel the alarm depending on user preferences (if the user has set to show the notifications or not).
	  */
	 public static void registerAlarm(Context context){
		 boolean show_notification = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("show_notification",context.getResources().getBoolean(R.bool.notification_default));
		 
		 if(show_notification){
			 Calendar calendar = Calendar.getInstance();
			 try {
				 // The stored text is parsed with the device's current time format, and only its
				 // hour and minute are copied onto today's date, so seconds keep the current time.
				 Date notificationTime=DateFormat.getTimeFormat(context).parse(PreferenceManager.getDefaultSharedPreferences(context).getString("notification_time","20:00"));
				 calendar.set(Calendar.HOUR_OF_DAY, notificationTime.getHours());
				 calendar.set(Calendar.MINUTE, notificationTime.getMinutes());
				 
			} catch (ParseException e) {
				e.printStackTrace();
				 // Reached when the stored text does not parse under that format, giving a fixed
				 // 20:00.
				 calendar.set(Calendar.HOUR_OF_DAY, 20);
				 calendar.set(Calendar.MINUTE, 0);
			}
			 // Example: at 21:30 with a 20:00 setting, today's 20:00 has already passed, so the
			 // first trigger moves to 20:00 tomorrow.
			 if(calendar.before(Calendar.getInstance()))
			 	{
				 calendar.add(Calendar.DAY_OF_MONTH, 1);
			 	}
			 	Intent alarmIntent = new Intent(context, DailyNotificationReceiver.class);
			 	PendingIntent pending = PendingIntent.getBroadcast(context, 0, alarmIntent,PendingIntent.FLAG_CANCEL_CURRENT); 
			 
			 	AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			 	// Cancelling first drops any alarm already set with the same intent before the new
			 	// start time is applied.
			 	alarmManager.cancel(pending);
			 	// Repeats once a day. Inexact repeating lets the system shift delivery.
			 	alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pending);
			 
			 ComponentName receiver = new ComponentName(context, BootReceiver.class);
			 PackageManager pm = context.getPackageManager();

				pm.setComponentEnabledSetting(receiver,
				            PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
				            PackageManager.DONT_KILL_APP);
		 }
		 else{
			 Intent alarmIntent = new Intent(context, DailyNotificationReceiver.class);	
			 PendingIntent pending = PendingIntent.getBroadcast(context, 0, alarmIntent,PendingIntent.FLAG_CANCEL_CURRENT); 
			 AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			 alarmManager.cancel(pending);
			 
			 ComponentName receiver = new ComponentName(context, BootReceiver.class);
			 PackageManager pm = context.getPackageManager();

				pm.setComponentEnabledSetting(receiver,
				            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
				            0);
		 }
	 }
}
