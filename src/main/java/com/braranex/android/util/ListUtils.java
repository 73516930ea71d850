/*
 * Copy-on-write helpers for ArrayList: appending builds a new list of the same runtime class and
 * leaves the argument untouched.
 */
package com.braranex.android.util;

import java.util.ArrayList;

public class ListUtils {

    public static <X> ArrayList<X> withAppended(ArrayList<X> list, X o) {
        ArrayList<X> appendedList = copyList(list);
        appendedList.add(o);

        return appendedList;
    }

    /**
     * Returns the argument itself when its last element equals o, and otherwise a new list with o
     * added: [a, b] plus b gives the same [a, b], while [a, b] plus c gives a new [a, b, c].
     */
    public static <X> ArrayList<X> appendIfDifferent(ArrayList<X> list, X o) {
        ArrayList<X> appendedList = list;
        X lastItem = list.isEmpty() ? null : list.get(list.size() - 1);

        if (list.isEmpty() || !lastItem.equals(o)) {
            appendedList = withAppended(list, o);
        }

        return appendedList;
    }

    public static <X> ArrayList<X> copyList(ArrayList<X> source) {
        ArrayList<X> copiedList = null;

        try {
            // The runtime class needs an accessible no-argument constructor; otherwise the
            // reflective call fails and an Error is thrown.
            copiedList = source.getClass().newInstance();
        } catch (InstantiationException e) {
            throw new Error("Unable to create new " + source.getClass(), e);
        } catch (IllegalAccessException e) {
            throw new Error("Unable to create new " + source.getClass(), e);
        }

        copiedList.addAll(source);

        return copiedList;
    }
}
