/*
 * `LruCache`'s default `sizeOf` counts each entry as 1, so `maxSize` is an entry count unless a
 * subclass overrides it.
 */
package com.braranex.android.util;

import android.util.LruCache;

/**
 * LRU cache bounded by the sizes that sizeOf() gives its entries.
 */
public class SizedLruCache<K, V> extends LruCache<K, V> {

    public SizedLruCache(int maxSize) {
        super(maxSize);
    }
}
