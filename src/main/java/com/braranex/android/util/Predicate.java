/*
 * Base for filters: subclasses override accept, and filter copies the accepted elements in order
 * into a new list. The default accept rejects everything, so a bare Predicate filters to an empty
 * list.
 */
package com.braranex.android.util;

import java.util.ArrayList;

public class Predicate<E> {
    @SuppressWarnings("unused")
    public boolean accept(E item) {
        return false;    //Returns false since default implementation does not check any property
    }

    public static <T> ArrayList<T> filter(ArrayList<T> target, Predicate<T> predicate) {
        ArrayList<T> result = new ArrayList<>(target.size());
        for (T element: target) {
            if (predicate.accept(element)) {
                result.add(element);
            }
        }
        return result;
    }

}
