package com.brivavik.cloudoor.chat.video.util;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.LruCache;

/**
 * The video picker's memory cache of thumbnails, kept across configuration changes by a retained
 * headless fragment.
 */
public class ImageCache {

    private static final String TAG = "ImageCache";

    /** The cache's size. */
    public static class CacheParams {
        /** In kilobytes. */
        int memCacheSize = 5 * 1024;

        /** Sizes the cache as a share (0.01 .. 0.8) of the app's largest heap. */
        public void setMemCacheSizePercent(float percent) {
            if (percent < 0.01f || percent > 0.8f) {
                throw new IllegalArgumentException("setMemCacheSizePercent - percent must be between 0.01 and 0.8 (inclusive)");
            }
            memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
        }
    }

    private final LruCache<String, BitmapDrawable> memoryCache;

    private ImageCache(CacheParams params) {
        memoryCache = new LruCache<String, BitmapDrawable>(params.memCacheSize) {
            @Override
            protected void entryRemoved(boolean evicted, String key, BitmapDrawable oldValue, BitmapDrawable newValue) {
                if (oldValue instanceof CountingBitmapDrawable) {
                    ((CountingBitmapDrawable) oldValue).setCacheInUse(false);
                }
            }

            @Override
            protected int sizeOf(String key, BitmapDrawable value) {
                int kilobytes = value.getBitmap().getByteCount() / 1024;
                return kilobytes == 0 ? 1 : kilobytes;
            }
        };
    }

    /** The cache the fragment manager's retained fragment holds, made on first use. */
    public static ImageCache findOrCreateCache(FragmentManager fragmentManager, CacheParams cacheParams) {
        RetainFragment retainFragment = (RetainFragment) fragmentManager.findFragmentByTag(TAG);
        if (retainFragment == null) {
            retainFragment = new RetainFragment();
            fragmentManager.beginTransaction().add(retainFragment, TAG).commitAllowingStateLoss();
        }
        if (retainFragment.cache == null) {
            retainFragment.cache = new ImageCache(cacheParams);
        }
        return retainFragment.cache;
    }

    public BitmapDrawable getBitmapFromCache(String data) {
        return data == null ? null : memoryCache.get(data);
    }

    public void addBitmapToCache(String data, BitmapDrawable value) {
        if (data == null || value == null) {
            return;
        }
        if (value instanceof CountingBitmapDrawable) {
            ((CountingBitmapDrawable) value).setCacheInUse(true);
        }
        memoryCache.put(data, value);
    }

    /** The cache is in memory only: there is nothing to write out. */
    public void flush() {
    }

    /** Keeps the cache across configuration changes. */
    public static class RetainFragment extends Fragment {
        ImageCache cache;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRetainInstance(true);
        }
    }
}
