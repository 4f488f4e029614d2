/*
 * Acts as the gate before MainActivity. If TOSAccepted is already true in the shared preferences,
 * it forwards at once; otherwise it shows a full-screen dialog with the privacy policy text.
 * Accepting stores the flag and opens MainActivity. Declining, cancelling the dialog or pressing
 * back finishes the activity without storing anything, so the dialog returns on the next launch.
 */
package wait.what.volume.booster;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class TOSActivity extends AppCompatActivity
{
    public static String PREFS_NAME = "SpeakerBooster";
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        SharedPreferences preferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        showTermsDialog(this, preferences);
    }

    public void showTermsDialog(final Context context, SharedPreferences preferences)
    {
        final SharedPreferences.Editor editor = preferences.edit();
        // A missing key reads as false, so a first launch always shows the dialog.
        boolean termsAccepted = preferences.getBoolean("TOSAccepted", false);
        // If have launched before and accepted ToS, skip this activity.
        if (termsAccepted)
        {
        	Intent i = new Intent(this, MainActivity.class);
        	startActivity(i);
        	// Finishing removes this activity from the back stack, so pressing back in
        	// MainActivity does not return here.
        	TOSActivity.this.finish();
        	return;
        }
        // The platform's full-screen Material theme makes the dialog cover the whole screen.
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Material_Light_NoActionBar_Fullscreen);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.privacy_policy, null);
        TextView txt =  (TextView) view.findViewById(R.id.ppText);
        // fromHtml turns the markup in pp_text into styled text, and LinkMovementMethod makes its
        // links tappable.
        txt.setText(Html.fromHtml(getString(R.string.pp_text)));
        txt.setMovementMethod(LinkMovementMethod.getInstance());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        TextView dialogText = (TextView) dialog.findViewById(R.id.ppText);
        // dialog.findViewById searches the view set just above, so this is the same TextView as
        // txt, and its movement method stays in place.
        dialogText.setText(Html.fromHtml(getString(R.string.pp_text)));
        Button acceptButton = (Button) dialog.findViewById(R.id.acceptButton);
        acceptButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (editor != null)
                {
                    editor.putBoolean("TOSAccepted", true);
                    // commit writes synchronously before MainActivity starts, so the flag is
                    // stored before the next launch reads it.
                    editor.commit();
                    editor.apply();
                }
                dialog.dismiss();
                Intent i = new Intent(TOSActivity.this, MainActivity.class);
                startActivity(i);
                TOSActivity.this.finish();
            }
        });
        Button declineButton = (Button) dialog.findViewById(R.id.declineButton);
        declineButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
                TOSActivity.this.finish();
            }
        });
        // Back inside the dialog cancels it, which ends the activity the same way decline does.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialogInterface)
            {
                TOSActivity.this.finish();
            }
        });
        dialog.show();
    }

    @Override
    public void onBackPressed()
    {
    	// Back on the activity itself also leaves without storing acceptance.
    	TOSActivity.this.finish();
    }

}
