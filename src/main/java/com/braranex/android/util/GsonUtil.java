/*
 * Serializes any object to JSON with one shared, default-configured Gson instance.
 */
package com.braranex.android.util;

import com.google.gson.Gson;

public class GsonUtil {
    static private Gson gson = new Gson();

    public static String toJson(Object obj) {
        return gson.toJson(obj);
    }

}
