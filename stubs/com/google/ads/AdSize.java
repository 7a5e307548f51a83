// Stand-in for the AdMob SDK (not served by any registry), written for this project: called members only.
package com.google.ads;

/** Banner sizes, named as the app names them; the host lays the ad out at that size. */
public final class AdSize {

	/** 320x50 */
	public static final AdSize BANNER = new AdSize();
	/** 468x60 */
	public static final AdSize IAB_BANNER = new AdSize();
	/** 728x90 */
	public static final AdSize IAB_LEADERBOARD = new AdSize();
	/** 300x250 */
	public static final AdSize IAB_MRECT = new AdSize();
	/** 160x600 */
	public static final AdSize IAB_WIDE_SKYSCRAPER = new AdSize();
	/** Full width, automatic height. */
	public static final AdSize SMART_BANNER = new AdSize();

	private AdSize() {
	}
}
