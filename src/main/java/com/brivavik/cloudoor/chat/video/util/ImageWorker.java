/*
 * Loads bitmaps into ImageViews off the main thread, with an optional shared ImageCache in front.
 * loadImage checks the cache first; on a miss it installs an AsyncDrawable placeholder that holds
 * a BitmapWorkerTask, and the task calls the subclass's processBitmap on EXECUTOR. The
 * view-to-drawable-to-task link lets later calls find and cancel stale work. A task only attaches
 * its result if the view still points back to that same task. The pauseWork flag and pauseWorkLock
 * let callers hold all pending decodes until setPauseWork(false) or cancellation wakes them.
 */
package com.brivavik.cloudoor.chat.video.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public abstract class ImageWorker {
	private static final String TAG = "ImageWorker";
	private static final int FADE_DURATION = 200;
	private ImageCache imageCache;
	private ImageCache.CacheParams cacheParams;
	private Bitmap loadingBitmap;
	private boolean fadeIn = true;
	private boolean exitTasksEarly = false;
	protected boolean pauseWork = false;
	private final Object pauseWorkLock = new Object();
	protected Resources resources;
	/**
	 * Static, so every ImageWorker shares these two threads and at most two decodes run at once.
	 */
	public static final Executor EXECUTOR = Executors.newFixedThreadPool(2);
	/**
	 * Action codes passed as the first parameter to CacheTask.
	 */
	private static final int ACTION_FLUSH = 0;
	private static final int ACTION_INIT = 1;
	private static final int ACTION_CLOSE = 2;
	private static final int ACTION_CLEAR = 3; 

	protected ImageWorker(Context context) {
		resources = context.getResources();
	}

	/**
	 * A null data does nothing; otherwise String.valueOf(data) is the cache key, so two data
	 * objects with the same string share one cache entry.
	 */
	public void loadImage(Object data, ImageView imageView) {
		if (data == null) {
			return;
		}
		BitmapDrawable value = null;
		if (imageCache != null) {
			value = imageCache.getBitmapFromCache(String.valueOf(data));
		}

		if (value != null) {
			imageView.setImageDrawable(value);
		} else if (cancelPotentialWork(data, imageView)){
			final BitmapWorkerTask task = new BitmapWorkerTask(data, imageView);
			// The placeholder shows loadingBitmap and holds only a weak reference to the task,
			// which is how getBitmapWorkerTask finds it later.
			final AsyncDrawable asyncDrawable = new AsyncDrawable(resources, loadingBitmap, task);
			imageView.setImageDrawable(asyncDrawable);
			task.executeOnExecutor(EXECUTOR, new Void[0]);
		}
	}

	public void setLoadingImage(Bitmap bitmap) {
		loadingBitmap = bitmap;
	}

	public void setLoadingImageResource(int resId) {
		loadingBitmap = BitmapFactory.decodeResource(resources, resId);
	}

	@SuppressWarnings("unchecked")
	public void initCache(FragmentManager fragmentManager, ImageCache.CacheParams cacheParams) {
		this.cacheParams = cacheParams;
		imageCache = ImageCache.findOrCreateCache(fragmentManager, this.cacheParams);
		// The cache object is set at once; the ACTION_INIT CacheTask runs afterwards on a
		// background thread.
		new CacheTask().execute(ACTION_INIT);
	}

	public void setFadeIn(boolean fadeIn) {
		this.fadeIn = fadeIn;
	}

	public void setExitTasksEarly(boolean exitTasksEarly) {
		this.exitTasksEarly = exitTasksEarly;
		// Unpausing wakes tasks blocked in loadBitmapDrawable so they can see exitTasksEarly and
		// skip processing.
		setPauseWork(false);
	}

	protected ImageCache getImageCache() {
		return imageCache;
	}

	protected abstract Bitmap processBitmap(Object data);

	public static void cancelWork(ImageView imageView) {
		final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
		if (bitmapWorkerTask != null) {
			bitmapWorkerTask.cancel(true);
		}
	}

	/**
	 * Example: if the view is loading "a" and data is "b", the old task is cancelled and true is
	 * returned; if data is "a", nothing is cancelled and false is returned. A view with no task
	 * also returns true.
	 */
	public static boolean cancelPotentialWork(Object data, ImageView imageView) {
		final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
		if (bitmapWorkerTask != null) {
			final Object bitmapData = bitmapWorkerTask.data;
			if (bitmapData == null || !bitmapData.equals(data)) {
				bitmapWorkerTask.cancel(true);
			} else {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns null for a null view, a drawable that is not an AsyncDrawable, or a task that has
	 * already been garbage collected.
	 */
	private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
		if (imageView != null) {
			final Drawable drawable = imageView.getDrawable();
			if (drawable instanceof AsyncDrawable) {
				final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
				return asyncDrawable.getBitmapWorkerTask();
			}
		}
		return null;
	}

	private class BitmapWorkerTask extends AsyncTask {
		private Object data;
		/**
		 * Weak, so a running task does not keep a discarded view alive.
		 */
		private final WeakReference<ImageView> imageViewReference;

		public BitmapWorkerTask(Object data, ImageView imageView) {
			this.data = data;
			imageViewReference = new WeakReference<ImageView>(imageView);
		}

		@Override
		protected BitmapDrawable doInBackground(Object[] object) {

			return loadBitmapDrawable((Void[]) object);
		}

		protected BitmapDrawable loadBitmapDrawable(Void... params) {

			BitmapDrawable drawable = null;
			Bitmap bitmap = null;
			final String dataString = String.valueOf(data);

			synchronized (pauseWorkLock) {
				// Loops because wait can wake without a change; setPauseWork(false) and
				// finishCancelled are the notifyAll calls that end it. cancel(true) interrupts the
				// thread, and the swallowed exception leads back to the isCancelled check.
				while (pauseWork && !isCancelled()) {
					try {
						pauseWorkLock.wait();
					} catch (InterruptedException e) {}
				}
			}

			// getAttachedImageView is null once the view is collected or bound to a newer task, so
			// no decode is done for a result nobody will show.
			if (bitmap == null && !isCancelled() && getAttachedImageView() != null && !exitTasksEarly) {
				bitmap = processBitmap(data);
			}

			if (bitmap != null) {
				// When VersionUtils.isRecentVersion is false, the drawable is a
				// CountingBitmapDrawable, whose bitmap is recycled once its cache and display
				// counts reach zero after it has been shown.
				if (VersionUtils.isRecentVersion()) {
					drawable = new BitmapDrawable(resources, bitmap);
				} else {
					drawable = new CountingBitmapDrawable(resources, bitmap);
				}

				// Cached even if the view has moved on, so a later request for the same key is a
				// cache hit.
				if (imageCache != null) {
					imageCache.addBitmapToCache(dataString, drawable);
				}
			}

			return drawable;
		}

		@Override
		protected void onPostExecute(Object value) {
			BitmapDrawable drawable = (BitmapDrawable) value;
			attachDrawable(drawable);
		}

		protected void attachDrawable(BitmapDrawable value) {
			// A result that arrives after cancellation or after exitTasksEarly is set is dropped,
			// not shown.
			if (isCancelled() || exitTasksEarly) {
				value = null;
			}

			final ImageView imageView = getAttachedImageView();
			if (value != null && imageView != null) {
				setImageDrawableWithFade(imageView, value);
			}
		}

		@Override
		protected void onCancelled(Object value) {
			BitmapDrawable drawable = (BitmapDrawable) value;
			finishCancelled(drawable);
		}

		protected void finishCancelled(BitmapDrawable value) {
			super.onCancelled(value);
			// Wakes any task still waiting on the pause lock so it can notice the cancellation and
			// finish.
			synchronized (pauseWorkLock) {
				pauseWorkLock.notifyAll();
			}
		}

		private ImageView getAttachedImageView() {
			final ImageView imageView = imageViewReference.get();
			final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
			if (this == bitmapWorkerTask) {
				return imageView;
			}

			return null;
		}
	}

	private static class AsyncDrawable extends BitmapDrawable {
		private final WeakReference<BitmapWorkerTask> taskReference;

		public AsyncDrawable(Resources res, Bitmap bitmap, BitmapWorkerTask bitmapWorkerTask) {
			super(res, bitmap);
			taskReference = new WeakReference<BitmapWorkerTask>(bitmapWorkerTask);
		}

		public BitmapWorkerTask getBitmapWorkerTask() {
			return taskReference.get();
		}
	}

	/**
	 * With fadeIn, the image fades from transparent to the new drawable over FADE_DURATION (200
	 * ms), and the loading bitmap set as background shows through during the fade.
	 */
	private void setImageDrawableWithFade(final ImageView imageView, final Drawable newDrawable) {
		if (fadeIn) {
			final TransitionDrawable td = new TransitionDrawable(new Drawable[] {
					new ColorDrawable(android.graphics.Color.TRANSPARENT), newDrawable });
			imageView.setBackgroundDrawable(new BitmapDrawable(resources, loadingBitmap));
			imageView.setImageDrawable(td);
			td.startTransition(FADE_DURATION);
		} else {
			imageView.setImageDrawable(newDrawable);
		}
	}
	
	public void setPauseWork(boolean pauseWork) {
		synchronized (pauseWorkLock) {
			this.pauseWork = pauseWork;
			// Waiters are only woken on unpause; pausing just changes the flag they check.
			if (!this.pauseWork) {
				pauseWorkLock.notifyAll();
			}
		}
	}

	/**
	 * Runs on the calling thread; flush runs the same work on a CacheTask in the background.
	 */
	public void flushCache() {
		if (imageCache != null) {
			imageCache.flush();
		}
	}
	
	public void flush() {
		new CacheTask().execute(ACTION_FLUSH);
	}
	
	public void clearCache() {
		new CacheTask().execute(ACTION_CLEAR);
	}

	public void closeCache() {
		new CacheTask().execute(ACTION_CLOSE);
	}

	protected class CacheTask extends AsyncTask {

		@Override
		protected Object doInBackground(Object[] object) {
			return runAction((Object[]) object);
		}
		protected Void runAction(Object... params) {
			// params[0] must be an Integer action code; only ACTION_FLUSH calls into the cache
			// here.
			switch ((Integer) params[0]) {
			case ACTION_FLUSH:
				flushCache();
				break;
			case ACTION_INIT:
				break;
			case ACTION_CLOSE:
				break;
			case ACTION_CLEAR:
				break;
			default:
				break;
			}
			return null;
		}
	}

}
