package com.braranex.android.util;

/**
 * Marker interface for JSON entities.
 */

public interface JsonEntity extends JsonBean {
    
}
