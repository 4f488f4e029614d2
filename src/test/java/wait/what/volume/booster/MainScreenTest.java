/*
 * Drives MainActivity under Robolectric and checks what it changes through shadows: stream volumes
 * in AudioManager, values in the SpeakerBooster preferences, the notification with id 710927,
 * started intents, dialogs and toasts. Most tests start the screen with startMain, act on views,
 * then idle the main looper so posted work runs before they assert. The boost tests hold the
 * AsyncTask background work in a PausedExecutorService, so the progress dialog can be checked
 * while the task is still pending. PromoTest and ReminderTest reuse startMain and clickRow.
 */
package wait.what.volume.booster;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import ads.promo.AdManager;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Opens the same preferences file the app reads, so a test can seed values before startMain
	 * and read back what the screen stored.
	 */
	private final SharedPreferences prefs = context.getSharedPreferences("SpeakerBooster", Context.MODE_PRIVATE);
	private final AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	private final NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

	/**
	 * setup() runs create, start and resume, and the idle runs work posted during start-up, such
	 * as the ad load failing. Clearing the started activities afterwards means
	 * getNextStartedActivity only returns intents caused by the test's own clicks.
	 */
	static MainActivity startMain() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(activity).clearNextStartedActivities();
		return activity;
	}

	@Test
	public void slidersSetStoreAndApplyStreamVolumes() {
		// Seeded before the activity exists, so the test shows that a stored volume is applied to
		// the stream and the slider at start-up.
		prefs.edit().putInt("mediaVolume", 3).commit();
		MainActivity activity = startMain();
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(3, ((SeekBar) activity.findViewById(R.id.mediaSeekBar)).getProgress());
		assertEquals("3/" + max, ((TextView) activity.findViewById(R.id.mediaProgressView)).getText().toString());
		assertNotNull(shadowOf(notifications).getNotification(710927));

		((SeekBar) activity.findViewById(R.id.systemSeekBar)).setProgress(2);
		assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_SYSTEM));
		assertEquals("2/" + audio.getStreamMaxVolume(AudioManager.STREAM_SYSTEM), ((TextView) activity.findViewById(R.id.systemProgressView)).getText().toString());
		assertEquals(2, prefs.getInt("systemVolume", -1));
		assertFalse(prefs.getBoolean("boosted", true));
		assertNull(shadowOf(notifications).getNotification(710927));
	}

	@Test
	public void boostRaisesEverythingToMaximum() {
		// AsyncTasks queue on this executor and run only on runAll, which keeps the progress
		// dialog on screen for the first assertions.
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		// boosted false and a media volume of 1 ensure the boost has something to raise.
		prefs.edit().putBoolean("boosted", false).putInt("mediaVolume", 1).commit();
		MainActivity activity = startMain();
		activity.findViewById(R.id.Boost).performClick();
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("Checking your hardware ...", shadowOf(progress).getMessage());

		// runAll runs the background half, and the idle delivers the result on the main thread,
		// where the progress dialog is dismissed and the volumes are applied.
		background.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(progress.isShowing());
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(max, ((SeekBar) activity.findViewById(R.id.mediaSeekBar)).getProgress());
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION), prefs.getInt("notifyVolume", -1));
		assertTrue(prefs.getBoolean("boosted", false));
		assertNotNull(shadowOf(notifications).getNotification(710927));
		// The newest dialog has the i_love_it button, so a finished boost is expected to open the
		// rating dialog.
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.i_love_it));
	}

	@Test
	public void boostFinishesAfterTheScreenIsRotated() {
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		prefs.edit().putBoolean("boosted", false).putInt("mediaVolume", 1).commit();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		controller.get().findViewById(R.id.Boost).performClick();
		// recreate destroys and rebuilds the activity while the boost task is still queued, so the
		// result must still reach the volumes, the preference and the notification after the
		// screen is replaced.
		controller.recreate();

		background.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertTrue(prefs.getBoolean("boosted", false));
		assertNotNull(shadowOf(notifications).getNotification(710927));
	}

	/**
	 * Builds the row through the adapter and reports a click with the position as id as well. The
	 * idle lets the resulting fragment transaction commit before the caller checks the screen.
	 */
	static void clickRow(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Returns whatever fragment sits in content_frame, which is how the tests tell which screen is
	 * shown.
	 */
	private static Object screen(MainActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	@Test
	public void drawerRowsOpenScreensShareAndRate() {
		MainActivity activity = startMain();
		ListView drawer = activity.findViewById(R.id.drawer_list);
		Toolbar toolbar = activity.findViewById(R.id.toolbar);
		// Row 1 opens Settings, and back returns to the main fragment and its title instead of
		// leaving the activity.
		clickRow(drawer, 1);
		assertTrue(screen(activity) instanceof SettingsFragment);
		assertEquals("Settings", toolbar.getTitle());
		activity.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen(activity) instanceof MainFragment);
		assertEquals("Speaker Booster", toolbar.getTitle());

		clickRow(drawer, 0);
		assertTrue(screen(activity) instanceof AdsFragment);
		assertEquals("More Apps", toolbar.getTitle());
		// The toolbar's ImageButton is its navigation button. Clicking it from More Apps is
		// expected to return to the main fragment without finishing the activity.
		for (int i = 0; i < toolbar.getChildCount(); i++) {
			if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen(activity) instanceof MainFragment);
		assertFalse(activity.isFinishing());

		// Row 2 shares through a chooser whose wrapped intent carries the store link; row 3 opens
		// the store page directly.
		clickRow(drawer, 2);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Hey check out this cool app: \nhttps://play.google.com/store/apps/details?id=wait.what.volume.booster",
				share.getStringExtra(Intent.EXTRA_TEXT));
		clickRow(drawer, 3);
		assertEquals("market://details?id=wait.what.volume.booster", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void drawerIconsUseTheAssetFont() {
		MainActivity activity = startMain();
		ListView drawer = activity.findViewById(R.id.drawer_list);
		View row = drawer.getAdapter().getView(1, null, drawer);
		TextView icon = row.findViewById(R.id.drwIcon);
		TextView label = row.findViewById(R.id.drwLabel);
		// The icon cell shows the icon_settings string, and a typeface different from the label's
		// shows that the icon text is drawn in a separate font.
		assertEquals(activity.getString(R.string.icon_settings), icon.getText().toString());
		assertEquals("Settings", label.getText().toString());
		assertNotEquals(label.getTypeface(), icon.getTypeface());
	}

	@Test
	public void backExitsAtOnceOrOnTheSecondPressWithDoubleClick() {
		MainActivity activity = startMain();
		// With doubleClick unset, a single back press finishes the activity.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());

		// Set before a fresh activity starts, so the second screen behaves differently: the first
		// press only shows the toast and the second one finishes.
		prefs.edit().putBoolean("doubleClick", true).commit();
		activity = startMain();
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		assertEquals("Press back button twice to exit Speaker Booster.", ShadowToast.getTextOfLatestToast());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void statusNotificationOpensTheEntryScreen() {
		startMain();
		Notification notification = shadowOf(notifications).getNotification(710927);
		assertEquals("Speaker Booster", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("enabled", notification.extras.getString(Notification.EXTRA_TEXT));
		// FLAG_ONGOING_EVENT must be set, so the notification stays until the app removes it.
		assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertEquals(TOSActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void settingsRowsFlipAndStoreTheirToggles() {
		MainActivity activity = startMain();
		clickRow((ListView) activity.findViewById(R.id.drawer_list), 1);
		activity.findViewById(R.id.doubleClickLayout).performClick();
		assertTrue(((CheckBox) activity.findViewById(R.id.doubleClickSwitch)).isChecked());
		assertTrue(prefs.getBoolean("doubleClick", false));

		ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
		// getNextScheduledAlarm removes the alarm it returns, so this loop empties the queue and
		// the next check only sees an alarm scheduled by the click.
		while (alarms.getNextScheduledAlarm() != null) {}
		// Turning the reminder off still leaves an alarm scheduled, as the next assertion expects.
		activity.findViewById(R.id.appReminderLayout).performClick();
		assertFalse(prefs.getBoolean("appReminder", true));
		assertNotNull(alarms.getNextScheduledAlarm());

		activity.findViewById(R.id.notificationLayout).performClick();
		assertFalse(((CheckBox) activity.findViewById(R.id.notificationIconSwitch)).isChecked());
		assertFalse(prefs.getBoolean("notificationIcon", true));
		assertNull(shadowOf(notifications).getNotification(710927));
	}

	@Test
	public void rateDialogCountsOpensTheStoreAndStopsAfterILoveIt() {
		MainActivity activity = startMain();
		// The first call returns false and shows the dialog; after i_love_it a call returns true
		// and no new dialog appears, as the assertSame shows.
		assertFalse(RateDialog.showIfNeeded(activity));
		assertEquals(1, prefs.getLong("launch_count", 0));
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.another_cool_app_btn).performClick();
		assertEquals("market://search?q=pub:Example Apps", shadowOf(activity).getNextStartedActivity().getDataString());
		// maybe_later only dismisses the dialog, so the second call shows it again.
		dialog.findViewById(R.id.maybe_later).performClick();
		assertFalse(dialog.isShowing());

		assertFalse(RateDialog.showIfNeeded(activity));
		dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.i_love_it).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("market://details?id=com.example.volumebooster", shadowOf(activity).getNextStartedActivity().getDataString());
		assertTrue(RateDialog.showIfNeeded(activity));
		assertSame(dialog, ShadowDialog.getLatestDialog());
	}

	@Test
	public void splashShowsWhileOnlineUntilTheAdFails() {
		// Only create() runs, with no idle, so the splash is still up. InterstitialAd.loadAd posts
		// onAdFailedToLoad to the main looper, and the idle delivers that failure, which is
		// expected to close the splash.
		Robolectric.buildActivity(MainActivity.class).create();
		assertTrue(AdManager.splashDialog.isShowing());
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(AdManager.splashDialog.isShowing());
	}

	@Test
	public void noSplashOffline() {
		// A null active network makes the device look offline, and no splash is shown.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Robolectric.buildActivity(MainActivity.class).create();
		assertFalse(AdManager.splashDialog.isShowing());
	}
}
