// Stand-in for the ad SDK's AdRequest (the ad service can't be had here): only what AdManager uses.
package com.google.android.gms.ads;

public class AdRequest {
	/** The ad network answered but had no ad to serve. */
	public static final int ERROR_CODE_NO_FILL = 3;

	private AdRequest() {}

	public static class Builder {
		public AdRequest build() { return new AdRequest(); }
	}
}
