package wait.what.volume.booster;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * The app's start. Robolectric hosts the app, so this starts the manifest's MAIN/LAUNCHER activity
 * as Android would, prints the texts of the window on top and saves its screenshot to
 * target/start.png. Not a test: run it with mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// This is null when the manifest declares no MAIN/LAUNCHER activity, and the next line
		// then fails with a NullPointerException.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() takes the activity through create, start and resume, and makes it visible;
		// idling then runs work posted during startup, such as dialogs.
		Robolectric.buildActivity(launcher, launch).setup();
		ShadowLooper.idleMainLooper();

		// Windows stack by type (a dialog above its activity), then by the order they were added.
		View top = null;
		for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
			// Using >= lets a later window of the same type win, which keeps the order the windows
			// were added.
			if (top == null || type(window) >= type(top)) top = window;
		}
		System.out.println("Started " + launcher.getSimpleName() + "; the window on top shows:");
		printTexts(top);
		// createBitmap throws if the window has zero width or height, so the top window must have
		// been laid out.
		Bitmap shot = Bitmap.createBitmap(top.getWidth(), top.getHeight(), Bitmap.Config.ARGB_8888);
		top.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			// PNG is lossless, so the quality argument of 100 has no effect; the target folder
			// must already exist.
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/start.png");
	}

	private static int type(View window) {
		// Windows added through WindowManager carry WindowManager.LayoutParams, so this cast holds
		// for every view listed at 44.
		return ((WindowManager.LayoutParams) window.getLayoutParams()).type;
	}

	private static void printTexts(View view) {
		// INVISIBLE and GONE views are both skipped, together with all their children.
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
		}
	}
}
