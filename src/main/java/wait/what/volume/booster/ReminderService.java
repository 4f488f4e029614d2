/*
 * Runs as a sticky service that checks the time each time it is started. It compares the current
 * time with date_lastLaunch plus five days and either posts or cancels reminder notification 3445,
 * whose tap opens TOSActivity. While appReminder is true, which is the default, each check arms a
 * one-shot RTC_WAKEUP alarm one minute ahead that starts the service again, so the check repeats
 * about once a minute. onCreate must run first, because the check uses the alarm manager,
 * preferences and calendar it sets up.
 */
package wait.what.volume.booster;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;

import java.util.Calendar;

public class ReminderService extends Service
{
	private Calendar calendar = null;
	private AlarmManager alarmManager = null;
	private SharedPreferences preferences = null;
	
	@Override
	public void onCreate()
	{
		// Initiate the reminder manager and calendar.
		alarmManager = ((AlarmManager) this.getSystemService(Context.ALARM_SERVICE));
		preferences = getSharedPreferences("SpeakerBooster", Context.MODE_PRIVATE);
		calendar = Calendar.getInstance();
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		showReminderIfDue();
		// START_STICKY asks the system to restart the service if it is killed; the restart may
		// pass a null intent, which is not read here.
		return START_STICKY;
	}
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
	@Override
	public void onStart(Intent intent, int startId)
	{
		showReminderIfDue();
	}

	// Get last saved date and compare it to present date, if 5 days have passed since last launch notify!
	private void showReminderIfDue()
	{	
    	// If date_lastLaunch was never saved, the sum is just 432000000, a moment long past, so
    	// the notification is posted.
    	long lastLaunchDate = preferences.getLong("date_lastLaunch", 0) + 432000000L;
    	long presentDate = System.currentTimeMillis();
    	Intent intent = new Intent(ReminderService.this, TOSActivity.class);
    	intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	// Request code 0 with the same intent gives the same PendingIntent on every check.
    	PendingIntent pendingIntent = PendingIntent.getActivity(ReminderService.this, 0, intent, 0);
    	if (presentDate > lastLaunchDate)
    	{
	   		androidx.core.app.NotificationCompat.Builder mBuilder = new androidx.core.app.NotificationCompat.Builder(ReminderService.this);
	   		mBuilder.setContentTitle("Speaker Booster");
	   		mBuilder.setContentText("You haven't boosted your device in a while. Please, make sure to do a manual boost.");
	   		mBuilder.setWhen(System.currentTimeMillis());
	   		mBuilder.setPriority(Notification.PRIORITY_MAX);
	   		mBuilder.setContentIntent(pendingIntent);
	   		// Lollipop and later use the status bar icon tinted with the primary colour; older
	   		// versions use the launcher icon.
	   		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
	   		{
	   			mBuilder.setSmallIcon(R.drawable.status_bar_icon);
	   			mBuilder.setColor(getResources().getColor(R.color.primary));
	   		}
	   		else
	   		{
	   			mBuilder.setSmallIcon(R.drawable.ic_launcher);
	   		}
	   		NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	   		// A fixed id lets later checks replace or cancel the same notification instead of
	   		// adding new ones.
	   		mNotifyMgr.notify(3445, mBuilder.build());
    	}
    	else
    	{
    		NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    		mNotifyMgr.cancel(3445);
    	}
		// Alarms are armed only here, so setting appReminder to false ends the chain after this
		// check.
		if (preferences.getBoolean("appReminder", true))
			scheduleNextCheck();
	}
	
	// Create an alarm and schedule it, using Android's AlarmManager.
	private void scheduleNextCheck()
	{
		Intent intent = new Intent(getApplicationContext(), ReminderService.class);
		// The same request code and intent give a matching PendingIntent, so set replaces the
		// earlier alarm instead of adding another.
		PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 0, intent, 0);
		calendar.setTimeInMillis(System.currentTimeMillis());
		// A check at 10:00:30 arms the next start for 10:01:30.
		calendar.add(Calendar.MINUTE, 1);
		alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
	}
	
	@Override
	public void onDestroy()
	{
		
	}
}
