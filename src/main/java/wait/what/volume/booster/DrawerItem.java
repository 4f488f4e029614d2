/*
 * Holds one drawer row: an icon resource id and its label.
 */
package wait.what.volume.booster;

public class DrawerItem
{
	public int icon;
	public String label;
	
	public DrawerItem(int icon, String label)
	{
		this.icon = icon;
		this.label = label;
	}
}
