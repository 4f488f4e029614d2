/*
 * Checks the terms screen: TOSActivity shows a dialog with the terms text, and accepting stores
 * TOSAccepted, closes the dialog, finishes and starts MainActivity. Once the flag is stored, a
 * later launch skips the dialog and goes straight to MainActivity. Declining, back and cancel each
 * close the screen without storing the flag or starting anything.
 */
package wait.what.volume.booster;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TermsTest {

	private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("SpeakerBooster", Context.MODE_PRIVATE);

	@Test
	public void acceptStoresTheTermsAndOpensMainFromThenOn() {
		TOSActivity activity = Robolectric.buildActivity(TOSActivity.class).setup().get();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) dialog.findViewById(R.id.ppText)).getText().toString().startsWith("Terms of Service"));
		dialog.findViewById(R.id.acceptButton).performClick();
		assertTrue(prefs.getBoolean("TOSAccepted", false));
		assertFalse(dialog.isShowing());
		assertTrue(activity.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		activity = Robolectric.buildActivity(TOSActivity.class).setup().get();
		// The newest dialog is still the one from the first launch, so the accepted flag keeps a
		// new dialog from being shown.
		assertSame(dialog, ShadowDialog.getLatestDialog());
		assertTrue(activity.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void declineBackOrCancelCloseWithoutAccepting() {
		// Each pass builds a new activity and closes it a different way: 0 the decline button, 1
		// back, 2 cancelling the dialog.
		for (int way = 0; way < 3; way++) {
			TOSActivity activity = Robolectric.buildActivity(TOSActivity.class).setup().get();
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (way == 0) dialog.findViewById(R.id.declineButton).performClick();
			else if (way == 1) activity.onBackPressed();
			else dialog.cancel();
			// The idle runs callbacks posted by the dismissal before the activity's state is
			// checked.
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(activity.isFinishing());
			assertFalse(prefs.contains("TOSAccepted"));
			assertNull(shadowOf(activity).getNextStartedActivity());
		}
	}
}
