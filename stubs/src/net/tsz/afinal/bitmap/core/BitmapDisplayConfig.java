/*
 * Stand-in for afinal's BitmapDisplayConfig (afinal is served by no registry): the bitmaps
 * FinalBitmap shows while loading and on failure, and whether the result fades in.
 */
package net.tsz.afinal.bitmap.core;

import android.graphics.Bitmap;

public class BitmapDisplayConfig {
	private int animationType;
	private Bitmap loadingBitmap;
	private Bitmap loadfailBitmap;

	public int getAnimationType() {
		return animationType;
	}

	public void setAnimationType(int animationType) {
		this.animationType = animationType;
	}

	public Bitmap getLoadingBitmap() {
		return loadingBitmap;
	}

	public void setLoadingBitmap(Bitmap loadingBitmap) {
		this.loadingBitmap = loadingBitmap;
	}

	public Bitmap getLoadfailBitmap() {
		return loadfailBitmap;
	}

	public void setLoadfailBitmap(Bitmap loadfailBitmap) {
		this.loadfailBitmap = loadfailBitmap;
	}

	public static class AnimationType {
		public static final int fadeIn = 1;
	}
}
