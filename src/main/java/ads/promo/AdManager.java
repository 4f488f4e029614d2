/*
 * Shows promotion inside the app. When ads are enabled it puts up a full-screen splash while an
 * AdMob interstitial loads, and removes the splash once the ad shows, fails to load, or a
 * 10-second fallback fires. It also pulls promoted apps one at a time from an AppListLoader, which
 * fetches them on a background thread, and shows each one in an AppDialog. The constructor has to
 * run first, because it sets the static activity, splash and interstitial that most methods read,
 * and every instance shares those statics.
 */
package ads.promo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Log;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import ads.PrefsOpener;
import wait.what.volume.booster.R;

public class AdManager {
	
	private ViewGroup container;
	/**
	 * Static, so every instance uses the activity given to the most recent constructor.
	 */
	private static Activity activity;
	private AppProvider[] providers;
	public static Dialog splashDialog;
	private static Timer hideTimer;
	public static InterstitialAd interstitialAd;
	public static Handler handler;
	public static Runnable hideTask;
	private AppListLoader appLoader = null;
	private boolean adsEnabled = false;
	
	/**
	 * getPackageInfo throws NameNotFoundException when the package is not on the device, and that
	 * becomes false.
	 */
	public boolean isPackageInstalled(String packagename) {
	    PackageManager pm = activity.getPackageManager();
	    try {
	        pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
	        return true;
	    } catch (PackageManager.NameNotFoundException e) {
	        return false;
	    }
	}
	
	/**
	 * Drains the provider until it returns null, which also rewinds AppListLoader to its start; a
	 * list that has not loaded yet gives an empty result.
	 */
	public ArrayList<AppInfo> getAllApps() {
		ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
		for(;;) {
			AppInfo app = providers[0].nextApp();
			if (app == null) return apps;
			apps.add(app);
		}
	}
	
	/**
	 * Skips apps that are already installed. A null means the list ran out, and AppListLoader
	 * rewinds at that point, so the extra call below starts again from the first app.
	 */
	public AppInfo nextNotInstalledApp() {
		AppInfo returnApp = null;
		do {
			returnApp = providers[0].nextApp();
		}
		while ((returnApp != null) && isPackageInstalled(returnApp.getPackageName()));
		if (returnApp == null) {
			returnApp = providers[0].nextApp();
			if (returnApp != null) {
				isPackageInstalled(returnApp.getPackageName()); 
			}
		}
		return returnApp;
	}
	
	// advances past apps up to the first installed one; the result is always null
	public AppInfo nextInstalledApp() {
		AppInfo returnApp = null;
		do {
			returnApp = providers[0].nextApp();
			if (returnApp == null) return returnApp;
		}
		while (!isPackageInstalled(returnApp.getPackageName()));
		return null;
	}
	
	/**
	 * Returns false only for a null app. With a cached bitmap the dialog opens at once; otherwise
	 * it opens later after a background download, or never if that download fails.
	 */
	private boolean showApp(final AppInfo app) {
		if (app != null) {
			if (app.getImage() != null) AppDialog.show(activity, app, app.getImage());
			else downloadAndShow(app);
			return true;
		}
		return false;
	}
	
	/**
	 * The fetch runs off the UI thread, and the dialog is then built through runOnUiThread because
	 * Android views must be created there.
	 */
	private void downloadAndShow(final AppInfo app) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				final Bitmap bm = downloadBitmap(app.getImageUrl());
				if (bm == null) return;
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						try {
							AppDialog.show(activity, app, bm);
						}
						catch (Exception ex) {}
					}
				});				
			}
		}).start();
	}

	/**
	 * Returns null on any failure, including a malformed URL or data BitmapFactory cannot decode,
	 * and the connection is closed in finally either way.
	 */
	private Bitmap downloadBitmap(String imageUrl) {
		Bitmap image = null;
		HttpURLConnection connection = null;
		try {
			URL url = new URL(imageUrl);
			connection = (HttpURLConnection) url.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			image = BitmapFactory.decodeStream(input);
			input.close();
		}
		catch (Exception e){
			e.printStackTrace();
		}
		finally {
			if (connection != null) connection.disconnect();
		}
		return image;
	}
	
	private boolean isNetworkAvailable() {
	    ConnectivityManager connectivityManager = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
	
	/**
	 * Returns early in exactly the cases where the constructor never showed the splash. The
	 * Handler binds to the calling thread's Looper, so this must be called on the UI thread.
	 */
	public void startHideTimer() {
		if (!isNetworkAvailable() || !adsEnabled) return;
		handler = new Handler();
		hideTask = new Runnable() {
			
			@Override
			public void run() {
				if (splashDialog != null && splashDialog.isShowing()) {
					splashDialog.dismiss();
				}
			}
		};
		handler.postDelayed(hideTask, 10000);
	}
	
	public void dismissSplash() {
		if (splashDialog != null && splashDialog.isShowing()) splashDialog.dismiss();
	}
	
	/**
	 * handler stays null when startHideTimer returned early.
	 */
	public void cancelHideTimer() {
		if (handler != null) handler.removeCallbacks(hideTask);
	}
	
	/**
	 * Reads interstitialAd, which only a constructor called with ads enabled creates; before that
	 * this throws NullPointerException.
	 */
	public static void loadInterstitial() {
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest);
	}
	
	public AdManager(Activity a, ViewGroup cont, boolean enAds) {
		
		activity = a;
		container = cont;
		adsEnabled = enAds;
		
		if (adsEnabled) {
			interstitialAd = new InterstitialAd(activity);
			interstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
			
			splashDialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
			splashDialog.setContentView(R.layout.splash);
			splashDialog.setCancelable(false);
			if (isNetworkAvailable()) splashDialog.show();
			
			// The listener is attached before loadInterstitial so that the load's callbacks reach
			// it.
			interstitialAd.setAdListener(new AdListener() {
				
				@Override
				public void onAdOpened() {
					Log.v("TAG","onAdOpened");
				}
				
				@Override
				public void onAdLoaded() {
					Log.v("TAG","onAdLoaded");
					// Shows the ad as soon as it loads, then leaves the splash behind it for one
					// more second before dismissing it.
					interstitialAd.show();
					final Timer timer = hideTimer = new Timer();
					hideTimer.schedule(new TimerTask() {
						
						@Override
						public void run() {
							if (splashDialog != null && splashDialog.isShowing()) splashDialog.dismiss();
							// Its only task has run, so the timer's thread ends here.
							timer.cancel();
						}
					}, 1000);
				}
				
				@Override
				public void onAdLeftApplication() {
					Log.v("TAG","onAdLeftApplication");
				}
				
				@Override
				public void onAdFailedToLoad(int errorCode) {
					Log.v("TAG","onAdFailedToLoad");
					// A failed load removes the splash at once instead of waiting for the
					// 10-second fallback.
					if (splashDialog != null && splashDialog.isShowing()) {
						splashDialog.dismiss();
					}
				}
				
				@Override
				public void onAdClosed() {
					Log.v("TAG","onAdClosed");
				}
				
			});
			
			loadInterstitial();			
		}

		// Built even with ads disabled, so showNextApp works either way; it asks the server for 10
		// apps in the background right away.
		appLoader = new AppListLoader(a, 10);
		providers = new AppProvider[1];
		providers[0] = appLoader;

		
		new PrefsOpener(a, "SpeakerAds");
	}
	
	/**
	 * With bDownloaded, nextInstalledApp is tried first and nextNotInstalledApp is used when it
	 * gives null. Returns false when no app is ready, for example while the list is still loading.
	 */
	public boolean showNextApp(boolean bDownloaded) {
		AppInfo app = null;
		if (bDownloaded) {
			app = nextInstalledApp();
			if (app == null) app = nextNotInstalledApp();
		}
		else {
			app = nextNotInstalledApp();
		}
		return showApp(app);
	}
	
	public void onStart() {}
	public void onResume() {}
	public void onStop() {}

}
