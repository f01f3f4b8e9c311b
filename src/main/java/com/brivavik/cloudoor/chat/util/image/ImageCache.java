/*
 * Keeps decoded message thumbnails in one process-wide LruCache keyed by file path. The limit and
 * sizeOf are both in kilobytes; get and put ignore a null path, and put ignores a null bitmap.
 */
package com.brivavik.cloudoor.chat.util.image;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * The chat screen's memory cache of message thumbnails, by file path.
 */
public class ImageCache {

    private static final ImageCache INSTANCE = new ImageCache();

    private final LruCache<String, Bitmap> cache;

    private ImageCache() {
        // an eighth of the heap, in kilobytes
        cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // With a 256 MB max heap the limit is 262144 KB / 8 = 32768 KB. Each bitmap counts
                // as at least 1 KB, so tiny bitmaps still take room.
                return Math.max(1, bitmap.getByteCount() / 1024);
            }
        };
    }

    public static ImageCache getInstance() {
        return INSTANCE;
    }

    public Bitmap get(String path) {
        return path == null ? null : cache.get(path);
    }

    public void put(String path, Bitmap bitmap) {
        if (path != null && bitmap != null) {
            cache.put(path, bitmap);
        }
    }
}
