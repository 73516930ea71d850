/*
 * Reads JSON arrays from a streaming JsonReader into lists. readList makes one instance per
 * element with the no-argument constructor and lets it read itself via JsonModel.readJson2. The
 * first failure is logged and rethrown, so no partial list is returned. readStringList expects an
 * array of objects and keeps every field value, dropping the names.
 */
package com.braranex.android.util;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.util.ArrayList;

public class JsonArrayUtil {
    private static final String TAG = JsonArrayUtil.class.getSimpleName();

    public static <T extends JsonBean> ArrayList<T> readList(Class<T> target, JsonReader reader) throws IOException, IllegalAccessException, InstantiationException {
        ArrayList<T> list = new ArrayList<>();
        reader.beginArray();
        while (reader.hasNext()) {
            try {
                T b = target.newInstance();
                ((JsonModel) b).readJson2(reader);
                list.add(b);
            } catch (Exception e) {
                AppLog.logException(TAG, "problem parsing " + target.getName(), e);
                throw e;
            }
        }
        reader.endArray();
        return list;
    }

    public static ArrayList<String> readStringList(JsonReader reader)
            throws IOException {
        ArrayList<String> a = new ArrayList<>();
        reader.beginArray();
        while (reader.hasNext()) {
            reader.beginObject();
            while (reader.hasNext()) {
                // Example: [{"a":"x","b":null},{"c":"y"}] gives ["x", null, "y"].
                reader.nextName().intern();
                a.add(readNullableString(reader));
            }
            reader.endObject();
        }
        reader.endArray();
        return a;
    }

    /**
     * returns either the next String or null.
     */
    public static String readNullableString(JsonReader reader) throws IOException {
        String value = null;
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue();
        } else {
            value = reader.nextString();
        }
        return value;
    }
}
