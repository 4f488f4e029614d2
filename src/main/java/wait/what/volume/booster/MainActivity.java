/*
 * Main screen. A toolbar and a navigation drawer switch one content frame between the home,
 * settings and more-apps fragments, and the share and rate entries launch other apps. It creates
 * the AdManager before the layout, then arranges Do Not Disturb policy access, an ongoing status
 * notification and a reminder alarm. homeShown records whether a secondary fragment has replaced
 * home, and both the back key and the toolbar button return to home first.
 */
package wait.what.volume.booster;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import ads.promo.AdManager;
import ads.promo.AppInfo;
import androidx.fragment.app.FragmentTransaction;

import java.util.Calendar;

public class MainActivity extends AppCompatActivity implements SettingsFragment.OnFragmentInteractionListener, AdsFragment.OnAdsActionListener {
	/**
	 * Name of the SharedPreferences file that holds doubleClick, boosted, notificationIcon and
	 * date_lastLaunch.
	 */
	public static String prefsName = "SpeakerBooster";
	private Handler handler;
	private Runnable updateTask;
	private DrawerLayout drawerLayout;
	private ListView drawerList; 
	private String[] navTitles;
	private DrawerAdapter navAdapter;
	private ActionBarDrawerToggle drawerToggle;
	/**
	 * Time of the previous back press in milliseconds. It starts at 0, so the first press always
	 * falls outside the 5-second window.
	 */
	private long lastBackTime = 0;
	private SharedPreferences prefs; 
	/**
	 * Drawer positions from 4 upward map into this array, offset by four.
	 */
	private AppInfo[] apps;
	private AdManager adManager = null;
	private Handler retryHandler = null;
	private Runnable retryTask = null;
	/**
	 * Attempts made by retryTask since scheduleAdRetry reset it; posting stops once it reaches 50.
	 */
	private int retryCount;
	/**
	 * Icons in drawer order (more apps, settings, share, rate), matching positions 0 to 3 in the
	 * click switch.
	 */
	private int[] navIconIds = { R.string.icon_more_apps, R.string.icon_settings, R.string.icon_share, R.string.icon_rate };
	private MainFragment homeFragment = null;
	private SettingsFragment settingsFragment = null;
	private AdsFragment moreAppsFragment = null;
	/**
	 * True while homeFragment fills the content frame; when it is false, back and the toolbar
	 * button first restore home.
	 */
	private boolean homeShown = true;
	
	private Toolbar toolbar = null;

	static {
		new Handler();
	}
	
	private void openOwnStorePage() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		String url = "market://details?id="+this.getPackageName();
		intent.setData(Uri.parse(url));
		this.startActivity(intent);
	}
	
	/**
	 * Builds a plain-text share intent carrying a Play Store link to this package and lets the
	 * user pick the target app.
	 */
	private void shareApp() {
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		final String url = "https://play.google.com/store/apps/details?id="+getPackageName();
		final String message = "Hey check out this cool app: \n"+url;
		final String subject = "New cool app"; 
		
		sharingIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		sharingIntent.putExtra(Intent.EXTRA_TEXT, message);
		startActivity(Intent.createChooser(sharingIntent, "Share via"));
	}
	
	/**
	 * Needs the layout set and the fragments built, as onCreate does before calling it, because
	 * the click handler swaps those fragments into content_frame.
	 */
	private void setupDrawer() {
		DrawerItem[] items = new DrawerItem[4];
		navTitles = getResources().getStringArray(R.array.nav_drawer_items);
		for (int i=0; i< 4; i++) items[i] = new DrawerItem(navIconIds[i], navTitles[i]);
		
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		toolbar.setTitle(getResources().getString(R.string.menu));		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerList = (ListView) findViewById(R.id.drawer_list);
		navAdapter = new DrawerAdapter(this,items);
		drawerList.setAdapter(navAdapter);
		
		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout,toolbar, R.string.drawer_open, R.string.drawer_close) {
			@Override
			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
				super.onDrawerSlide(view, 0);
				supportInvalidateOptionsMenu();
				syncState();
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				supportInvalidateOptionsMenu();
				syncState();
			}
		};
		
		// Posting delays the sync until the drawer is laid out, when the toggle can read whether
		// the drawer is open.
		drawerLayout.post(new Runnable() {

			@Override
			public void run() {
				drawerToggle.syncState();
			}
		});
		drawerLayout.setDrawerListener(drawerToggle);
			
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		drawerToggle.syncState();
		
		drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(
            		AdapterView<?> parent, 
            		View view, 
            		int position, 
            		long id
            ) {
            	
            	// Positions 0 and 1 choose a fragment to show below; positions 2 and 3 launch
            	// other apps and leave the frame as it is.
            	androidx.fragment.app.Fragment f = null;
            	String tag = null;
				switch (position) {
				case 0:
					f = moreAppsFragment;
					tag = "More Apps";
					break;
				case 1:
					f = settingsFragment;
					tag = "Settings";
					break;
				case 2:
					shareApp();
					break;
				case 3:
					openOwnStorePage();
					break;
				// Positions past the four fixed entries index apps, so position 5 clicks apps[1];
				// a null array or entry is ignored.
				default:
					if (apps == null) break;
					if (apps[position-4] == null) break;
					apps[position-4].onClick();
					break;
				}
				// Disabling the drawer indicator turns the toolbar button into up, which
				// onOptionsItemSelected answers by restoring home.
				if (f != null) {
					drawerToggle.setDrawerIndicatorEnabled(false);
	            	FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
	            	transaction.replace(R.id.content_frame,f);
	            	transaction.commit();
	            	drawerList.setItemChecked(position, true);
	            	toolbar.setTitle(tag);
	            	homeShown = false;
            	}
            	drawerLayout.closeDrawers();
            }
        });
		
	}
	
	@Override
	public void showTitle(String title, String text) {
		toolbar.setTitle(title);
	}
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		drawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Built before setContentView so the splash goes up at once; it receives the decor view as
		// its container.
		adManager = new AdManager(this, (ViewGroup) getWindow().getDecorView(), true);
		setContentView(R.layout.activity_main);
		
		homeFragment = new MainFragment();
		settingsFragment = new SettingsFragment();
		moreAppsFragment = new AdsFragment();
		
		// Loaded here because onBackPressed, onPostCreate and updateNotification read it.
		prefs= getSharedPreferences(prefsName, android.content.Context.MODE_PRIVATE);
		
		checkNotificationPolicy();
		setupDrawer();
		
		// On recreation the fragment manager restores the previous fragment by itself, so adding
		// home again would stack a second one.
		if (savedInstanceState == null) {
        	FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.content_frame, homeFragment);
            transaction.commit();
            homeShown = true;
        }
		
		adManager.startHideTimer();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes a splash that is still showing, because a dialog left open after its activity is
		// destroyed leaks its window.
		adManager.dismissSplash();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 13432 is the request code requestPolicyAccess uses for the settings screen. Granted
		// access goes back into requestPolicyAccess, while a refusal finishes the activity.
		if (requestCode != 13432) return;
		if (Build.VERSION.SDK_INT < 24) return;
		NotificationManager n = (NotificationManager)getApplicationContext().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        if (n.isNotificationPolicyAccessGranted()) requestPolicyAccess();
        else finish();
	}
	
	/**
	 * From API 24 on, sends the user to the Do Not Disturb access settings until access is
	 * granted, and the answer returns through onActivityResult.
	 */
	private void requestPolicyAccess() {
		if (Build.VERSION.SDK_INT < 24) return;
		NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        if (notificationManager.isNotificationPolicyAccessGranted()) {
            AudioManager audioManager = (AudioManager)getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        }
        else startActivityForResult(new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS), 13432);
	}
	
	
	/**
	 * Below API 24 it only fetches the AudioManager. A SecurityException from either branch is
	 * swallowed so onCreate can continue.
	 */
	private void checkNotificationPolicy() {
		try {
			if (Build.VERSION.SDK_INT < 24) {
				AudioManager audioManager = (AudioManager)getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
			}
			else {
		        if (Build.VERSION.SDK_INT >= 24) requestPolicyAccess();	
			}
		}
		catch (SecurityException e) {}
	}
	
	@Override
    public boolean onOptionsItemSelected(android.view.MenuItem menuItem) {
    	if (!homeShown) {
    		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    		transaction.replace(R.id.content_frame,homeFragment);
    		transaction.commit();
    		toolbar.setTitle(getResources().getString(R.string.menu));
    		drawerToggle.setDrawerIndicatorEnabled(true);
			homeShown = true;
    		return true;
    	}
    	if (drawerToggle.onOptionsItemSelected(menuItem)) return true;
        return super.onOptionsItemSelected(menuItem);
    }
	
	@Override
	public void onBackPressed() {
		if (retryHandler != null) retryHandler.removeCallbacks(retryTask);
		if (!homeShown) {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    		transaction.replace(R.id.content_frame,homeFragment);
    		transaction.commit();
    		toolbar.setTitle(R.string.menu);
    		drawerToggle.setDrawerIndicatorEnabled(true);
			homeShown = true;
			return;
		}
	    // With doubleClick on, a press 5 seconds or more after the last one only shows a toast.
	    // Presses at 0 s and 3 s pass to the default handler on the second one, since 3000 ms is
	    // under 5000. With doubleClick off, every press on home passes through.
	    long currentTime = System.currentTimeMillis();
	    long delta = currentTime - lastBackTime;
	    boolean isDoubleClick = prefs.getBoolean("doubleClick", false);
	    if (isDoubleClick && delta >= 5000) {
	        Toast.makeText(this, "Press back button twice to exit Speaker Booster.", Toast.LENGTH_SHORT).show();
	    }
	    else{
	        super.onBackPressed();
	    }
	    lastBackTime = currentTime ;
	}
		
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		drawerToggle.syncState();
		adManager.onStart();
		updateNotification();
		
		long now = System.currentTimeMillis();
		SharedPreferences.Editor editor = prefs.edit();
	    editor.putLong("date_lastLaunch", now);
	    editor.commit();
	    scheduleReminder();
	}
	
	public void updateNotification() {
		Intent intent = new Intent(this, TOSActivity.class);
		// CLEAR_TOP together with SINGLE_TOP reuses a TOSActivity already in the task instead of
		// stacking another one.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent p = PendingIntent.getActivity(this, 0, intent, 0);
		
		// Both preferences default to true, so a fresh install shows the notification; otherwise
		// any earlier notification is cancelled.
		if (prefs.getBoolean("boosted", true) && prefs.getBoolean("notificationIcon", true)) {
			NotificationCompat.Builder n = new NotificationCompat.Builder(this);
			n.setAutoCancel(false);
			n.setContentTitle("Speaker Booster");
			n.setContentText("enabled");
			n.setPriority(NotificationCompat.PRIORITY_MAX);
			n.setOngoing(true);
			n.setWhen(System.currentTimeMillis());
			n.setContentIntent(p);
			
			// From Android O a notification needs a channel. Creating an existing channel id again
			// leaves that channel's settings as they were.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			    String id = getApplicationContext().getPackageName()+"-channel";
			    String name = getApplicationContext().getPackageName();
			    Log.v("Notification","ORED in");
			    NotificationChannel mChannel = new NotificationChannel(id,name, NotificationManager.IMPORTANCE_LOW);
			    NotificationManager mNotificationManager =
			            (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			    mChannel.setSound(null, null);
			    mNotificationManager.createNotificationChannel(mChannel);
			    n.setChannelId(id);
			}
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				n.setSmallIcon(R.drawable.status_bar_icon);
				n.setColor(getResources().getColor(R.color.primary));
			}
			else n.setSmallIcon(R.drawable.ic_launcher);
			NotificationManager nt = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
			// 710927 is a fixed id, so later calls replace this notification and the else branch
			// removes it.
			nt.notify(710927,n.build());
		}
		else {
			NotificationManager nt = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
			nt.cancel(710927);	
		}
	}
	
	public void scheduleReminder() {
		// The alarm time is now, so the service starts almost at once. The PendingIntent is the
		// same on every launch, so set replaces the earlier alarm instead of adding another.
		Intent intent = new Intent(this, ReminderService.class);
		PendingIntent pintent = PendingIntent.getService(this, 0, intent, 0);
		Calendar time = Calendar.getInstance();
		time.setTimeInMillis(System.currentTimeMillis());
		AlarmManager alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);
	    alarmManager.set(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), pintent);
	}
	
	public AdManager getAdManager() { return adManager; }

	@Override
	protected void onSaveInstanceState (Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("isKillActivityEnabled", false);
	}
	
	@Override
	public void onResume() {
		adManager.onResume();
		super.onResume();
	}
	
	
	/**
	 * Tries to show an app after 100 ms, then every 500 ms while none is ready. retryCount values
	 * 0 to 49 each post once more, giving at most 51 attempts over about 25 seconds. A new call
	 * first cancels the previous series.
	 */
	public void scheduleAdRetry() {
		if (retryHandler != null) retryHandler.removeCallbacks(retryTask);
		retryHandler = new Handler();
		retryTask = new Runnable() {
			
			@Override
			public void run() {
				if (!adManager.showNextApp(true)) {
					if (50 > retryCount++) retryHandler.postDelayed(retryTask, 500);
				}
			}
		};
		retryCount = 0;
		retryHandler.postDelayed(retryTask, 100);
	}
	
	@Override
	public void onPause() {
		// Cancels pending ad retries and the splash fallback so neither fires while the activity
		// is paused.
		if (retryHandler != null) retryHandler.removeCallbacks(retryTask);
		super.onPause();
		adManager.cancelHideTimer();
	}
	
	@Override
	protected void onStop() {
		adManager.onStop();
		if (handler != null) handler.removeCallbacks(updateTask);
		super.onStop();
	}
}
