// Stand-in for the AdMob SDK (not served by any registry), written for this project: called members only.
package com.google.ads;

public final class AdSize {

	public static final AdSize BANNER = new AdSize(320, 50);
	public static final AdSize IAB_BANNER = new AdSize(468, 60);
	public static final AdSize IAB_LEADERBOARD = new AdSize(728, 90);
	public static final AdSize IAB_MRECT = new AdSize(300, 250);
	public static final AdSize IAB_WIDE_SKYSCRAPER = new AdSize(160, 600);
	/** Full width (-1) and automatic height (-2). */
	public static final AdSize SMART_BANNER = new AdSize(-1, -2);

	private final int width;
	private final int height;

	private AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
