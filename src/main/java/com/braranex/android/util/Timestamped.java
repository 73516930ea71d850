/*
 * Stamps each subclass instance with the wall-clock time in milliseconds at construction; the
 * final field is set once and never changed.
 */
package com.braranex.android.util;

/**
 * Model instances which have a "createdAt" timestamp for when they are created.
 */
public abstract class Timestamped extends JsonModel {

    @SuppressWarnings("unused")
    private final long createdAt;

    protected Timestamped() {
        this.createdAt = System.currentTimeMillis();
    }
}
