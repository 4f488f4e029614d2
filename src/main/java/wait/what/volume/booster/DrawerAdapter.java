/*
 * Builds navigation drawer rows from DrawerItem entries, showing an icon as text next to a label.
 * Positions below a fixed count of four are read from the item array. Higher positions come from
 * the ads array when it and its entry are non-null; otherwise convertView is returned unchanged.
 */
package wait.what.volume.booster;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ads.promo.AppInfo;

public class DrawerAdapter extends ArrayAdapter<DrawerItem>
{
	private DrawerItem[] items = null;
	private AppInfo[] ads;
	private Context context;


	public DrawerAdapter(Context context, DrawerItem[] items)
	{
		super(context, R.layout.drawer_item);
		this.context = context;
		this.items = items;

		for (int i = 0; i < items.length; i++)
		{
			add(items[i]);
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View rowView = convertView;
		// Position p below 4 reads items[p]; p of 4 or more reads ads[p - 4], so position 5 shows
		// ads[1]. The adapter's count comes from the added items, so positions only reach
		// items.length - 1.
		int itemsCount = 4;
		LayoutInflater inflater = ((Activity) context).getLayoutInflater();
		if (itemsCount > position)
		{
			DrawerItem item = items[position];
			rowView = inflater.inflate(R.layout.drawer_item, parent, false);
			TextView txtIcon = (TextView) rowView.findViewById(R.id.drwIcon);
			TextView txtLabel = (TextView) rowView.findViewById(R.id.drwLabel);
			// icon is an int, so this setText overload treats it as a string resource id, not as a
			// number to print.
			txtIcon.setText(item.icon);
			txtLabel.setText(item.label);
		}
		else if (ads != null && ads[position - itemsCount] != null)
		{
			rowView = inflater.inflate(R.layout.drawer_ad_item, parent, false);
			rowView.setVisibility(View.VISIBLE);
			ImageView imgIcon = (ImageView) rowView.findViewById(R.id.drwIcon);
			TextView txtLabel = (TextView) rowView.findViewById(R.id.drwLabel);
			imgIcon.setImageBitmap(ads[position - itemsCount].getImage());
			txtLabel.setText(ads[position - itemsCount].getTitle());
		}
		return rowView;
	}
}
