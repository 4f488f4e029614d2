/*
 * A promoted store app that holds its text fields and an optional picture, and opens its store
 * page when clicked.
 */
package ads.promo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

public class StoreApp implements AppInfo {
	
	private String packageName;
	private String title;
	private String category;
	private String imageUrl;
	private String description;
	/**
	 * Stays null until setImage is called; AdManager downloads the picture itself when it finds
	 * none here.
	 */
	private Bitmap image = null;
	private Context context;
	
	/**
	 * Title comes before package: AppListLoader passes item fields 1, 0, 3 and 4 as title,
	 * package, category and description.
	 */
	public StoreApp(Context c, String t, String p, String cg, String d, String i) {
		context = c;
		title = t;
		packageName = p;
		category = cg;
		description = d;
		imageUrl = i;
	}
	
	@Override
	public Bitmap getImage() {return image;}
	@Override
	public String getCategory() {return category;}
	@Override
	public String getImageUrl() {return imageUrl;}
	@Override
	public String getPackageName() {return packageName;}
	public void setImage(Bitmap i) {image = i;}
	@Override
	public String getDescription() {return description;}

	@Override
	public String getTitle() {return title;}

	@Override
	public void onClick() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The market scheme opens the listing in a store app; if no app handles it, startActivity
		// throws ActivityNotFoundException.
		String url = "market://details?id="+packageName;
		intent.setData(Uri.parse(url));
		context.startActivity(intent);
	}

	@Override
	public void onShown() {}

	// One store listing per package, so the More Apps screen can drop duplicates.
	@Override
	public boolean equals(Object o) {
		return o instanceof StoreApp && packageName.equals(((StoreApp) o).packageName);
	}

	/**
	 * Agrees with equals, so hash-based sets treat apps with the same package as one.
	 */
	@Override
	public int hashCode() {return packageName.hashCode();}

}
