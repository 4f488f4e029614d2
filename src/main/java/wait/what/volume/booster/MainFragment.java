/*
 * Drives three sliders, one each for the system, media and notification streams. Each slider
 * restores its level from the shared "SpeakerBooster" preferences, applies it through AudioManager
 * and saves every later change together with boosted=false. The Boost button starts BoostTask,
 * which steps a progress dialog's messages over about twelve seconds. At the third step it enables
 * a full-level equalizer and moves every slider and stream to its maximum. When it finishes, it
 * stores boosted=true with all maxima and asks MainActivity to refresh its notification and
 * schedule an ad retry. The task reads this fragment's views and fields, so initViews must have
 * run before it starts.
 */
package wait.what.volume.booster;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.audiofx.Equalizer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

public class MainFragment extends androidx.fragment.app.Fragment
{
	private SeekBar mediaSeekBar, systemSeekBar, noticesSeekBar;
	private TextView systemProgressText, mediaProgressText, noticesProgressText;
	private AudioManager audioManager;
	private Vibrator vibrator = null;
	private SharedPreferences preferences;
	/**
	 * Each stream's maximum, read from AudioManager in initViews; BoostTask also uses these as the
	 * boosted levels.
	 */
	private Integer systemMaxVolume = 0, mediaMaxVolume = 0, noticesMaxVolume = 0;
	private static Equalizer equalizer;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle)
	{
	    View fragmentMain = inflater.inflate(R.layout.fragment_main, container, false);
	    initViews(fragmentMain);
	    return fragmentMain;
	}

  private void initViews(View fragmentMainView)
	{
		this.mediaProgressText = (TextView) fragmentMainView.findViewById(R.id.mediaProgressView);
		this.systemProgressText = (TextView) fragmentMainView.findViewById(R.id.systemProgressView);
		this.noticesProgressText = (TextView) fragmentMainView.findViewById(R.id.noticesProgressView);
		this.systemSeekBar = (SeekBar) fragmentMainView.findViewById(R.id.systemSeekBar);
    	this.mediaSeekBar = (SeekBar) fragmentMainView.findViewById(R.id.mediaSeekBar);
    	this.noticesSeekBar = (SeekBar) fragmentMainView.findViewById(R.id.notifySeekBar);
    	this.vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
    	// RateDialog, ReminderService and TOSActivity open the same preferences file name, so they
    	// share these keys.
    	this.preferences = getActivity().getSharedPreferences("SpeakerBooster", Context.MODE_PRIVATE);
    	audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
    	systemMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
		// The saved level defaults to the stream maximum, so on first run a stream whose maximum
		// is 7 shows 7/7 and is set to 7.
		systemProgressText.setText(preferences.getInt("systemVolume", systemMaxVolume) + "/" + systemMaxVolume);
		// FLAG_REMOVE_SOUND_AND_VIBRATE applies the restored level silently, while slider changes
		// use FLAG_PLAY_SOUND.
		audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, preferences.getInt("systemVolume", systemMaxVolume), AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
    	systemSeekBar.setMax(systemMaxVolume);
    	// The progress is set before the listener is attached, so restoring the saved level does
    	// not rewrite preferences or clear boosted.
    	systemSeekBar.setProgress(preferences.getInt("systemVolume", systemMaxVolume));
    	systemSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
    	{
    		@Override
    		public void onStopTrackingTouch(SeekBar seekBar)
    		{
    			vibrator.vibrate(20);
    		}
    		@Override
    		public void onStartTrackingTouch(SeekBar seekBar)
    		{
    		}
    		@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    		{
    			systemProgressText.setText(progress + "/" + String.valueOf(systemMaxVolume));
    			audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, progress, AudioManager.FLAG_PLAY_SOUND);
    			SharedPreferences.Editor spe = preferences.edit();
    			spe.putBoolean("boosted", false);
    			spe.putInt("systemVolume", progress);
    			// commit writes to disk synchronously on the main thread, once per progress step.
    			spe.commit();
    			// The boost task may move the slider after the fragment was detached.
    			if (getActivity() != null) ((MainActivity) getActivity()).updateNotification();	
    		}
    	});
		// Media.
    	mediaMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		mediaProgressText.setText(preferences.getInt("mediaVolume", mediaMaxVolume) + "/" + mediaMaxVolume);
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, preferences.getInt("mediaVolume", mediaMaxVolume), AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
    	mediaSeekBar.setMax(mediaMaxVolume);
    	mediaSeekBar.setProgress(preferences.getInt("mediaVolume", mediaMaxVolume));
    	mediaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
    	{
    		@Override
    		public void onStopTrackingTouch(SeekBar seekBar)
    		{
    			vibrator.vibrate(20);
    		}
    		@Override
    		public void onStartTrackingTouch(SeekBar seekBar)
    		{
    			
    		}
    		@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    		{
    			mediaProgressText.setText(progress + "/" + String.valueOf(mediaMaxVolume));
    			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, AudioManager.FLAG_PLAY_SOUND);
    			SharedPreferences.Editor spe = preferences.edit();
    			spe.putBoolean("boosted", false);
    			spe.putInt("mediaVolume", progress);
    			spe.commit();
    			if (getActivity() != null) ((MainActivity) getActivity()).updateNotification();
    		}
    	});
		// Notices.
    	noticesMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
		noticesProgressText.setText(preferences.getInt("notifyVolume", noticesMaxVolume) + "/" + noticesMaxVolume);
		audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, preferences.getInt("notifyVolume", noticesMaxVolume), AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
    	noticesSeekBar.setMax(noticesMaxVolume);
    	noticesSeekBar.setProgress(preferences.getInt("notifyVolume", noticesMaxVolume));
    	noticesSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
    	{
    		@Override
    		public void onStopTrackingTouch(SeekBar seekBar)
    		{
    			vibrator.vibrate(30);
    		}
    		@Override
    		public void onStartTrackingTouch(SeekBar seekBar)
    		{
    			
    		}
    		@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    		{
    			noticesProgressText.setText(progress + "/" + String.valueOf(noticesMaxVolume));
    			audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, progress, AudioManager.FLAG_PLAY_SOUND);
    			SharedPreferences.Editor spe = preferences.edit();
    			spe.putBoolean("boosted", false);
    			spe.putInt("notifyVolume", progress);
    			spe.commit();
    			if (getActivity() != null) ((MainActivity) getActivity()).updateNotification();
    		}
    	});
		Button boostButton = (Button) fragmentMainView.findViewById(R.id.Boost);
    	boostButton.setOnClickListener(new View.OnClickListener()
    	{
    		@Override
			public void onClick(View view)
    		{
    			onBoostClick(view);
    		}
    	});
	}
	
	
	/**
	 * An asynchronous task to simulate the boosting action, whilst providing some visual feedback.
	 * 
	 */
	private class BoostTask extends AsyncTask<Void, Integer, Integer>
	{
		private ProgressDialog progressDialog;
		/**
		 * Taken from getActivity() when the button is clicked. It supplies the dialog's context
		 * and receives the MainActivity calls after the task ends.
		 */
		private MainActivity activity;

		public BoostTask(MainActivity activity) {
			this.activity = activity;
		}

		@Override
		protected void onPreExecute()
		{
			// The four-argument show makes an indeterminate dialog that cannot be cancelled, so it
			// stays up until onPostExecute dismisses it.
			progressDialog = ProgressDialog.show(activity, "", "Checking your hardware ...", true);
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Void... params)
		{
			// Six 2-second sleeps, about 12 seconds in all, with progress values 1 to 5 published
			// between them. onProgressUpdate has cases only for 1 to 4, so 5 changes nothing.
			SystemClock.sleep(2000);
			publishProgress(1);
			SystemClock.sleep(2000);
			publishProgress(2);
			SystemClock.sleep(2000);
			publishProgress(3);
			SystemClock.sleep(2000);
			publishProgress(4);
			SystemClock.sleep(2000);
			publishProgress(5);
			SystemClock.sleep(2000);
			return 1;
		}

		@Override
		protected void onPostExecute(Integer r)
		{
			if (progressDialog.isShowing())
			{
				progressDialog.dismiss();
			}
			// Check if should show the RateDialog.
			RateDialog.showIfNeeded(activity);
			// Runs after the step-3 slider moves, whose listeners stored boosted=false, so this
			// commit leaves boosted=true and every level at its maximum.
			SharedPreferences.Editor spe = preferences.edit();
			spe.putBoolean("boosted", true);
			spe.putInt("systemVolume", systemMaxVolume);
			spe.putInt("mediaVolume", mediaMaxVolume);
			spe.putInt("notifyVolume", noticesMaxVolume);
			spe.commit();
			activity.updateNotification();
			activity.scheduleAdRetry();
			return;
		}

		@Override
		protected void onProgressUpdate(Integer... values)
		{
			switch (values[0])
			{
			case 1:
				progressDialog.setMessage("Checking your current settings ...");
				break;
			case 2:
				progressDialog.setMessage("Calibrating your audio level ...");
				break;
			case 3:
				// Runs on the main thread, so touching views here is allowed. Each setProgress
				// also fires that slider's listener, which sets the stream again with
				// FLAG_PLAY_SOUND and updates the notification.
				enableEqualizer();
				systemProgressText.setText(String.valueOf(systemMaxVolume) + "/" + String.valueOf(systemMaxVolume));
				systemSeekBar.setProgress(systemMaxVolume);
				audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, systemMaxVolume, AudioManager.FLAG_PLAY_SOUND);
				mediaProgressText.setText(String.valueOf(mediaMaxVolume) + "/" + String.valueOf(mediaMaxVolume));
				mediaSeekBar.setProgress(mediaMaxVolume);
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mediaMaxVolume, AudioManager.FLAG_PLAY_SOUND);
				noticesProgressText.setText(String.valueOf(noticesMaxVolume) + "/" + String.valueOf(noticesMaxVolume));
				noticesSeekBar.setProgress(noticesMaxVolume);
				audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, noticesMaxVolume, AudioManager.FLAG_PLAY_SOUND);
				progressDialog.setMessage("Finishing ...");
				break;
			case 4:
				progressDialog.setMessage("Your audio settings are now optimized. Enjoy!");
				break;
			}
			return;
		}
	}
	
	/**
	 * Enables an Equalizer with every band set to its maximum level; the one from the previous
	 * boost is released, and the field keeps the new one from being collected.
	 */
	protected void enableEqualizer()
	{
		try
		{
			if (equalizer != null) equalizer.release();
			// Priority 5 on audio session 0, the global output mix, so the settings apply to all
			// playback rather than a single player.
			equalizer = new Equalizer(5, 0);
			short bands = equalizer.getNumberOfBands();
			for(short i=0; i<bands; i++)
			{
				// getBandLevelRange returns {min, max} in millibels, and index 1 picks the maximum
				// for every band.
				equalizer.setBandLevel(i, equalizer.getBandLevelRange()[1]);
			}
			equalizer.setEnabled(true);
		} catch (Exception e)
		{
			// On any failure, such as a device without equalizer support, the stream changes still
			// happen and only the equalizer is skipped.
			return;
		}
	}
	
	/**
	 * Starts the boost animation thread.
	 * 
	 */
	public void onBoostClick(View view)
	{
		vibrator.vibrate(50);
		// The activity is captured now and kept by the task, so onPostExecute can still reach it
		// about 12 seconds later.
		new BoostTask((MainActivity) getActivity()).execute();
	}
}
