package com.braranex.android.util;

/**
 * Marker interface for objects that are read from and written to JSON.
 *
 */
public interface JsonBean {

}
