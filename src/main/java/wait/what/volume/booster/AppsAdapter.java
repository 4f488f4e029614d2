/*
 * Adapts an array of AppInfo to list rows. Each title is added to the base ArrayAdapter, so the
 * adapter's count matches the array length. getView reads the logo, title and category directly
 * from the array by position. Tapping a row calls that app's onClick, and every row built calls
 * onShown.
 */
package wait.what.volume.booster;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ads.promo.AppInfo;

public class AppsAdapter extends ArrayAdapter<String>
{
	private Activity activity;
	private AppInfo[] apps = null;

	public AppsAdapter(Activity activity, AppInfo[] apps)
	{
		// Only the row layout is passed, and every row is built in getView, so the added title
		// strings serve only to set the count.
		super(activity, R.layout.apps_item);
		this.activity = activity;
		this.apps = apps;
		for (int i = 0; i < apps.length; i++)
		{
			add(apps[i].getTitle());
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		LayoutInflater inflater = activity.getLayoutInflater();
		// convertView is not reused, so a fresh row is inflated on every call, and onShown below
		// runs each time a row is drawn again, for example after scrolling back.
		View rowView = inflater.inflate(R.layout.apps_item, parent, false);
		ImageView appLogoView = (ImageView) rowView.findViewById(R.id.appLogo);
		TextView appTitleView = (TextView) rowView.findViewById(R.id.appTitle);
		TextView appCategoryView = (TextView) rowView.findViewById(R.id.appCategory);
		Bitmap image = apps[position].getImage();
		appLogoView.setImageBitmap(image);
		appTitleView.setText(apps[position].getTitle());
		appCategoryView.setText(apps[position].getCategory());
		RelativeLayout layout = (RelativeLayout) rowView.findViewById(R.id.appsLayout);
		// The position is stored on the clicked layout, and the listener reads the row index back
		// from it.
		layout.setTag(position);
		layout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
		        int position = (Integer) v.getTag();
				apps[position].onClick();
			}
		});
		apps[position].onShown();
		return rowView;
	}
}
