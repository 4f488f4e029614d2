/*
 * Starts PromoServer in-process and points the app at it through the promo.server system property,
 * then checks what the app builds from the served list: the loaded AppInfo objects, the More Apps
 * list and the promo dialog. The server must be running and the property set before MainActivity
 * starts. Each test stops the server and clears the property afterwards, so later tests don't
 * reach it.
 */
package wait.what.volume.booster;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import ads.promo.AppInfo;
import promo.PromoServer;

/** Runs against the promo server stand-in, started in-process, with the promo.server setting on it. */
@RunWith(RobolectricTestRunner.class)
public class PromoTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	/**
	 * Set by startWithPromoServer; stays null if a test fails before the server starts, which is
	 * why stopServer checks it.
	 */
	private HttpServer server;

	private MainActivity startWithPromoServer(Path dir) throws Exception {
		// Port 0 takes a free port, and the property is built from the port actually bound.
		server = PromoServer.start(0, dir);
		System.setProperty("promo.server", "http://127.0.0.1:" + server.getAddress().getPort());
		MainActivity activity = MainScreenTest.startMain();
		// The list arrives in the background, so this polls every 50 ms up to 200 times, about 10
		// seconds, and returns early once getAllApps is non-empty. If nothing arrives it returns
		// anyway and the test's assertions fail.
		for (int i = 0; i < 200 && activity.getAdManager().getAllApps().isEmpty(); i++) Thread.sleep(50);
		return activity;
	}

	@After
	public void stopServer() {
		// Cleared first so the property is gone even if stopping the server throws.
		System.clearProperty("promo.server");
		if (server != null) server.stop(0);
	}

	@Test
	public void loaderFetchesTheListAndHandsItOutPassByPass() throws Exception {
		MainActivity activity = startWithPromoServer(Paths.get("stubs/promo"));
		List<AppInfo> apps = activity.getAdManager().getAllApps();
		assertEquals(4, apps.size());
		AppInfo notes = apps.get(1);
		assertEquals("com.example.notes", notes.getPackageName());
		assertEquals("Заметки", notes.getTitle());
		assertEquals("Productivity", notes.getCategory());
		assertEquals("Quick notes that sync nowhere.", notes.getDescription());
		assertNotNull(notes.getImage());
		// A second call has to return an equal list, so reading the apps does not use them up.
		assertEquals(apps, activity.getAdManager().getAllApps());
	}

	@Test
	public void moreAppsListsTheAppsAndOpensTheirStorePage() throws Exception {
		MainActivity activity = startWithPromoServer(Paths.get("stubs/promo"));
		MainScreenTest.clickRow((ListView) activity.findViewById(R.id.drawer_list), 0);
		ListView list = activity.findViewById(R.id.appsListView);
		assertEquals(4, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Заметки", ((TextView) row.findViewById(R.id.appTitle)).getText().toString());
		assertEquals("Productivity", ((TextView) row.findViewById(R.id.appCategory)).getText().toString());
		assertNotNull(((ImageView) row.findViewById(R.id.appLogo)).getDrawable());
		row.findViewById(R.id.appsLayout).performClick();
		assertEquals("market://details?id=com.example.notes", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void moreAppsDropsDuplicates() throws Exception {
		Path dir = folder.getRoot().toPath();
		// The third line repeats the first, so three lines should give two rows; getItem(1)
		// returns the title of the second distinct app.
		Files.write(dir.resolve("apps.txt"), Arrays.asList("a.b@One@x.png@Tools@d", "c.d@Two@x.png@Games@d", "a.b@One@x.png@Tools@d"),
				StandardCharsets.UTF_8);
		MainActivity activity = startWithPromoServer(dir);
		MainScreenTest.clickRow((ListView) activity.findViewById(R.id.drawer_list), 0);
		ListView list = activity.findViewById(R.id.appsListView);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Two", list.getAdapter().getItem(1));
	}

	/**
	 * scheduleAdRetry schedules the promo on the main looper, and advancing its clock 100 ms lets
	 * it run and show the dialog, which is then the newest one.
	 */
	private Dialog promoDialogAfterBoost(MainActivity activity) {
		activity.scheduleAdRetry();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void promoDialogShowsAnAppAndDownloadOpensItsStorePage() throws Exception {
		MainActivity activity = startWithPromoServer(Paths.get("stubs/promo"));
		Dialog dialog = promoDialogAfterBoost(activity);
		assertEquals("Bright Flashlight", ((TextView) dialog.findViewById(R.id.appTextView)).getText().toString());
		assertEquals("Tools", ((TextView) dialog.findViewById(R.id.categoryTextView)).getText().toString());
		assertEquals("A plain torch with one big switch.", ((TextView) dialog.findViewById(R.id.descriptionTextView)).getText().toString());
		assertNotNull(((ImageView) dialog.findViewById(R.id.appImageView)).getDrawable());
		dialog.findViewById(R.id.downloadBtn).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("market://details?id=com.example.flashlight", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void promoDialogSkipsInstalledApps() throws Exception {
		// Both packages are registered with the package manager before the app starts, so the
		// promo dialog has to pass over them and show "Weather Today" instead.
		for (String name : Arrays.asList("com.example.flashlight", "com.example.notes")) {
			PackageInfo installed = new PackageInfo();
			installed.packageName = name;
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
		}
		MainActivity activity = startWithPromoServer(Paths.get("stubs/promo"));
		Dialog dialog = promoDialogAfterBoost(activity);
		assertEquals("Weather Today", ((TextView) dialog.findViewById(R.id.appTextView)).getText().toString());
		dialog.findViewById(R.id.cancelBtn).performClick();
		assertFalse(dialog.isShowing());
	}
}
