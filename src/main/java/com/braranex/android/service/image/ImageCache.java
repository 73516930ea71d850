/*
 * Keeps decoded bitmaps in memory for Volley's ImageLoader, keyed by the loader's cache keys, with
 * a limit given in bytes.
 */
package com.braranex.android.service.image;

import android.graphics.Bitmap;

import com.android.volley.toolbox.ImageLoader;
import com.braranex.android.util.SizedLruCache;

/**
 * A simple memory cache for rendered bitmaps based on {@link SizedLruCache} that tracks bytes.
 */
public class ImageCache implements ImageLoader.ImageCache {

    private final SizedLruCache<String, Bitmap> memoryCache;

    public ImageCache(int memoryCacheBytes) {

        memoryCache = new SizedLruCache<String, Bitmap>(memoryCacheBytes) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Counts four bytes per pixel whatever the bitmap config; for example, a 200x100
                // bitmap counts 80,000 bytes toward the limit.
                return value.getWidth() * value.getHeight() * 4;
            }
        };
    }

    @Override
    public Bitmap getBitmap(String url) {
        return memoryCache.get(url);
    }

    @Override
    public void putBitmap(String key, Bitmap bitmap) {
        memoryCache.put(key, bitmap);
    }
}
