/*
 * A single-method test that says whether a given object is accepted.
 */
package com.braranex.android.util;

public interface Filter<T> {

    public boolean accept(T obj);
}
