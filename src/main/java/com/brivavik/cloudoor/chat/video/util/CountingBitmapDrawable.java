package com.brivavik.cloudoor.chat.video.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * Reference-counts cache and display use and recycles the bitmap once neither holds it.
 */
public class CountingBitmapDrawable extends BitmapDrawable {
	static final String LOG_TAG = "CountingBitmapDrawable";
	private int cacheRefCount = 0;
	private int displayRefCount = 0;
	private boolean wasDisplayed;

	public CountingBitmapDrawable(Resources res, Bitmap bitmap) {
		super(res, bitmap);
	}

	public void setDisplayInUse(boolean isInUse) {
		synchronized (this) {
			if (isInUse) {
				displayRefCount++;
				wasDisplayed = true;
			} else {
				displayRefCount--;
			}
		}
		recycleIfUnused();
	}

	public void setCacheInUse(boolean isInUse) {
		synchronized (this) {
			if (isInUse) {
				cacheRefCount++;
			} else {
				cacheRefCount--;
			}
		}
		recycleIfUnused();
	}

	/**
	 * Only recycle when Displays have no more remaining reference and this has been removed from cache
	 */
	private synchronized void recycleIfUnused() {
		// wasDisplayed stops a bitmap that was cached but never shown from being recycled when it
		// leaves the cache. hasValidBitmap prevents a second recycle.
		if (cacheRefCount <= 0 && displayRefCount <= 0 && wasDisplayed && hasValidBitmap()) {
			getBitmap().recycle();
		}
	}

	/**
	 * @return true if there is a bitmap and it's not recycled
	 */
	private synchronized boolean hasValidBitmap() {
		Bitmap bitmap = getBitmap();
		return bitmap != null && !bitmap.isRecycled();
	}

}
