/*
 * Decides whether to show a rate prompt by counting calls in the shared preferences, and stops for
 * good once the user taps the rate button. Each call increments launch_count, and the count is at
 * least 1 after that, so the dialog shows on every call until dontshowagain is set. The dialog's
 * three buttons open the store page, close the dialog, or open a store search and leave the dialog
 * open.
 */
package wait.what.volume.booster;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Button;

public class RateDialog
{
    private static final String PREF_LAUNCH_COUNT = "launch_count";
    private static final String PREF_DATE_FIRST_LAUNCH = "date_firstlaunch";
    private static final String PREF_DONT_SHOW_AGAIN = "dontshowagain";
    private static final String PREFS_NAME = "SpeakerBooster";

    public static Boolean showIfNeeded(final Context context)
    {
    	// Returns true when the opt-out stopped the prompt, and false when the dialog was shown.
    	Boolean result = true;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs.getBoolean(PREF_DONT_SHOW_AGAIN, false))
            return result;
        SharedPreferences.Editor editor = prefs.edit();
        // The count starts at 0 when missing, so the first call stores 1 and passes the threshold
        // below.
        long launchCount = prefs.getLong(PREF_LAUNCH_COUNT, 0) + 1;
        editor.putLong(PREF_LAUNCH_COUNT, launchCount);
        editor.commit();
        if (launchCount >= 1)
        {
            // The same editor is handed to the dialog so the rate button can store the opt-out
            // later. show does not wait for the user, so the commit below happens right away.
            showDialog(context, editor);
            // Stores the time the dialog was last shown; it plays no part in the decision.
            editor.putLong(PREF_DATE_FIRST_LAUNCH, System.currentTimeMillis());
            editor.commit();
            result = false;
        }
        return result;
    }

    public static void showDialog(final Context context, final SharedPreferences.Editor editor)
    {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.rate_dialog);
        Button rateButton = (Button) dialog.findViewById(R.id.i_love_it);
        rateButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.volumebooster")));
                if (editor != null)
                {
                    // Only this button sets the opt-out; maybe later leaves the prompt to appear
                    // on the next call.
                    editor.putBoolean(PREF_DONT_SHOW_AGAIN, true);
                    editor.commit();
                }
                dialog.dismiss();
            }
        });
        Button cancelButton = (Button) dialog.findViewById(R.id.maybe_later);
        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });
        Button anotherAppButton = (Button) dialog.findViewById(R.id.another_cool_app_btn);
        anotherAppButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            	// The dialog stays open here, so it is still showing when the user returns from
            	// the store.
            	context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Example Apps")));
            }
        });
        dialog.show();
    }
}
