/*
 * Builds a settings screen of three checkboxes backed by shared preferences under the keys
 * "doubleClick", "appReminder" and "notificationIcon". Each box can be toggled directly or by
 * tapping its surrounding row, and every change is committed synchronously. After committing, two
 * of the switches call back into the host MainActivity to reschedule reminders or refresh the
 * notification. The host must implement the listener interface, which is checked when the fragment
 * attaches. Once the view is built, the host's toolbar becomes the action bar with an up arrow and
 * the host is asked to show the screen title.
 */
package wait.what.volume.booster;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;

import androidx.fragment.app.Fragment;

public class SettingsFragment extends Fragment {


    /**
     * Set in onAttach to the host activity and used once per view creation to show the title.
     */
    private OnFragmentInteractionListener interactionListener;
    /**
     * Opened in onCreateView on the preferences file named by MainActivity, and shared by all
     * three checkbox listeners.
     */
    private SharedPreferences preferences;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface fails here, and the exception is
            // rethrown with a message naming that activity.
            interactionListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        preferences=getActivity().getSharedPreferences(MainActivity.prefsName, Context.MODE_PRIVATE);

        // Inflate the layout for this fragment
        View view= inflater.inflate(R.layout.fragment_settings, container, false);

        final CheckBox doubleClickCheck = (CheckBox)view.findViewById(R.id.doubleClickSwitch);
        // Double-click defaults to off when never saved, while the other two settings default to
        // on, so a fresh install shows reminders and the icon enabled.
        doubleClickCheck.setChecked(preferences.getBoolean("doubleClick",false));

        // The stored state is restored before this listener is attached, so that restore does not
        // write the value back or trigger side effects.
        doubleClickCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor editor=preferences.edit();
                editor.putBoolean("doubleClick",isChecked);
                editor.commit();
            }
        });

        RelativeLayout doubleClickLayout=(RelativeLayout)view.findViewById(R.id.doubleClickLayout);
        // Tapping the row only flips the checkbox; the checkbox listener then does the saving, so
        // each key is written in one place.
        doubleClickLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doubleClickCheck.setChecked(!doubleClickCheck.isChecked());
            }
        });

        final CheckBox appReminderCheck = (CheckBox)view.findViewById(R.id.appReminderSwitch);
        appReminderCheck.setChecked(preferences.getBoolean("appReminder",true));

        appReminderCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor editor=preferences.edit();
                editor.putBoolean("appReminder",isChecked);
                // The write completes before scheduleReminder runs, so that method sees the
                // new value; the cast fails if the host is not a MainActivity.
                editor.commit();
                ((MainActivity)getActivity()).scheduleReminder();
            }
        });

        RelativeLayout appReminderLayout=(RelativeLayout)view.findViewById(R.id.appReminderLayout);
        appReminderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appReminderCheck.setChecked(!appReminderCheck.isChecked());
            }
        });

        final CheckBox notificationCheck=(CheckBox)view.findViewById(R.id.notificationIconSwitch);
        notificationCheck.setChecked(preferences.getBoolean("notificationIcon",true));

        notificationCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor editor=preferences.edit();
                editor.putBoolean("notificationIcon",isChecked);
                // The synchronous write lets updateNotification read the new value, and the cast
                // has the same MainActivity requirement as the reminder switch.
                editor.commit();
                ((MainActivity)getActivity()).updateNotification();
            }
        });

        RelativeLayout notificationLayout=(RelativeLayout)view.findViewById(R.id.notificationLayout);
        notificationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                notificationCheck.setChecked(!notificationCheck.isChecked());
            }
        });

        // The toolbar is looked up in the activity's layout, not in this fragment's inflated view.
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        ((androidx.appcompat.app.AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((androidx.appcompat.app.AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Null only if the fragment was never attached through onAttach.
        if (interactionListener != null) {
            // Passes the settings title plus a second string that the interface calls hidden.
            interactionListener.showTitle(getResources().getString(R.string.settings),getResources().getString(R.string.custFont1));
        }

        return view;
    }

    /**
     * Contract the host activity must implement; showTitle takes the visible title and a second,
     * hidden string.
     */
    public interface OnFragmentInteractionListener {
        void showTitle(String shown, String hidden);
    }
}
