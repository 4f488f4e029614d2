/*
 * Checks the reminder cycle: launching MainActivity schedules an alarm whose intent starts
 * ReminderService, and the service compares date_lastLaunch in the SpeakerBooster preferences with
 * the current time. One minute past five days posts notification 3445 and schedules the next
 * check; within five days the notification is cancelled, and with appReminder off no new alarm is
 * scheduled.
 */
package wait.what.volume.booster;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

	/**
	 * 24 × 60 × 60 × 1000 = 86,400,000 ms.
	 */
	private static final long DAY = 24 * 60 * 60 * 1000L;
	private final Context context = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = context.getSharedPreferences("SpeakerBooster", Context.MODE_PRIVATE);
	private final ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
	private final NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

	@Test
	public void launchArmsTheServiceWhichRemindsAfterFiveDaysAndReArms() {
		MainScreenTest.startMain();
		Intent service = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
		assertEquals(ReminderService.class.getName(), service.getComponent().getClassName());

		// Five days plus one minute ago, just past the limit, so the service must remind.
		prefs.edit().putLong("date_lastLaunch", System.currentTimeMillis() - 5 * DAY - 60000).commit();
		// Started with the alarm's own intent, as the alarm would start it.
		Robolectric.buildService(ReminderService.class, service).create().startCommand(0, 1);
		Notification reminder = shadowOf(notifications).getNotification(3445);
		assertTrue(reminder.extras.getString(Notification.EXTRA_TEXT).startsWith("You haven't boosted your device"));
		assertEquals(TOSActivity.class.getName(), shadowOf(reminder.contentIntent).getSavedIntent().getComponent().getClassName());
		// The next check is expected within the coming minute. The lower bound of 50,000 ms leaves
		// room for the time the test itself takes between scheduling and this line.
		long inAMinute = alarms.getNextScheduledAlarm().triggerAtTime - System.currentTimeMillis();
		assertTrue(inAMinute > 50000 && inAMinute <= 60000);
	}

	@Test
	public void launchWithinFiveDaysCancelsTheReminderAndReminderOffStopsReArming() {
		notifications.notify(3445, new Notification());
		// Five days minus one minute ago is still inside the limit, and appReminder off is
		// expected to stop the service from scheduling again.
		prefs.edit().putLong("date_lastLaunch", System.currentTimeMillis() - 5 * DAY + 60000).putBoolean("appReminder", false).commit();
		Robolectric.buildService(ReminderService.class).create().startCommand(0, 1);
		assertNull(shadowOf(notifications).getNotification(3445));
		// peek leaves the queue as it is; null means no alarm was scheduled.
		assertNull(alarms.peekNextScheduledAlarm());
	}
}
