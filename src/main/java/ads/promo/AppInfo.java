/*
 * One promoted app as AdManager and AppDialog see it: its details plus click and shown callbacks.
 */
package ads.promo;

import android.graphics.Bitmap;

public interface AppInfo {

	public String getPackageName();
	public Bitmap getImage();
	public String getCategory();
	public String getImageUrl();
	public void onClick();
	public String getTitle();
	public String getDescription();
	public void onShown();

}
