package ads.promo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads the promo list on a background thread; nextApp returns null until parsing has finished.
 */
public class AppListLoader implements AppProvider {
	
	private int count = 3;
	private Context context;
	private String url;
	// The promo server; the system property promo.server points it elsewhere.
	private String server = System.getProperty("promo.server", "https://apps.example");
	// Volatile, so the UI thread sees the list only once the loader thread has filled it.
	private volatile AppInfo[] apps;
	private int appIndex = 0;
	private int nextIndex = 0;

	@Override
	public AppInfo nextApp() {
		if (apps == null) return null;
		// After the last app one null is returned and the cursor wraps, so the next call starts
		// again at the first app.
		if (nextIndex >= apps.length) {
			nextIndex = 0;
			return null;
		}
		return apps[nextIndex++];
	}
	
	//starts thread that does not run on UI
	public AppListLoader(Context c, int cnt) {
		context = c;
		count = cnt;
		// The requested count is sent as a query parameter, so a different count changes what the
		// server returns.
		url = server+"/apps_new/get_native_list.php?app_id=YOUR_APP_ID&cnt="+count;
		Log.v("tag", url);
		startLoading();
	}
	
	/**
	 * Returns null on any failure, including a bad URL or a failed connection.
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
	
	//in separate thread
	private void fetchAppList() {
		
		try {

			URL u = new URL(url);
			HttpURLConnection connection = (HttpURLConnection) u.openConnection();
			// Only the connect step is bounded at 2 seconds; reading has no timeout set here.
			connection.setConnectTimeout(2000);
			InputStream is = connection.getInputStream();
			BufferedReader br = new BufferedReader(new InputStreamReader(is,"windows-1251"));
			// The whole list is expected on the first line; later lines are ignored.
			String data = br.readLine();
			br.close();

			parseAppList(data);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Each item is separated by ";" and its fields by "@" as package@title@image
	 * name@category@description.
	 */
	private void parseAppList(String data) {
		appIndex = 0;
		nextIndex = 0;

		// A null line from an empty response makes split throw; fetchAppList catches that, so apps
		// stays unset.
		String[] itemList = data.split(";");
		Log.v("tag",data);
		AppInfo[] list = new AppInfo[itemList.length];

		for (int i=0; i< itemList.length; i++) {

			// An item with fewer than five fields throws here and aborts the list, so apps stays unset.
			String[] itemData = itemList[i].split("@");
			StoreApp app = new StoreApp(context, itemData[1], itemData[0], itemData[3],  itemData[4],  server+"/apps_new/get_app_image.php?name="+itemData[2]);
			// Images are downloaded one by one on the loader thread before the item is stored, so
			// nextApp returns null until the whole list is stored.
			Bitmap image = downloadBitmap(app.getImageUrl());
			app.setImage(image);
			list[appIndex++] = app;
		}
		apps = list;
	}

	public void startLoading() {
		new Thread(new Runnable() {

			@Override
			public void run() { fetchAppList(); }

		}).start();
	}

}
