/*
 * Returns a new list of the elements the filter accepts, in input order, leaving the input list
 * unchanged.
 */
package com.braranex.android.util;

import java.util.ArrayList;

public class ListUtil {

    public static <T> ArrayList<T> filter(ArrayList<T> list, Filter<T> filter) {
        ArrayList<T> ret = new ArrayList<>();
        for (T t: list) {
            if (filter.accept(t)) {
                ret.add(t);
            }
        }
        return ret;
    }
}
