// Stand-in for the Facebook Audience Network SDK (com.facebook.ads), which cannot be had here:
// the banner size given to AdView.
package com.facebook.ads;

/**
 * A banner size in dp.
 */
public class AdSize {

	public static final AdSize BANNER_320_50 = new AdSize(320, 50);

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
