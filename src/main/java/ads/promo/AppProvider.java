/*
 * Hands out apps one at a time; AdManager reads until nextApp returns null.
 */
package ads.promo;

public interface AppProvider {
	
	public AppInfo nextApp();

}
