/*
 * Looks up the private SharedPreferences file named appName and keeps no reference to it.
 */
package ads;

import android.content.Context;

public class PrefsOpener {

	public PrefsOpener(Context context, String appName) {
		context.getSharedPreferences(appName, Context.MODE_PRIVATE);
	}

}
