/*
 * A `JSONObject` whose put overloads return the `SyncWorker` itself for chaining and catch
 * `JSONException` instead of throwing it.
 */
package com.braranex.android.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON object for the guide grid's debug snapshot. The puts throw no checked exception: a value
 * JSON cannot hold (NaN, infinity) is logged and left out.
 */
public class SyncWorker extends JSONObject {

    private static final String TAG = "SyncWorker";

    @Override
    public SyncWorker put(String name, boolean value) {
        // Primitives are boxed and sent through `put(String, Object)`, so all checking and logging
        // happen in one place.
        return put(name, (Object) value);
    }

    @Override
    public SyncWorker put(String name, int value) {
        return put(name, (Object) value);
    }

    @Override
    public SyncWorker put(String name, long value) {
        return put(name, (Object) value);
    }

    @Override
    public SyncWorker put(String name, double value) {
        return put(name, (Object) value);
    }

    @Override
    public SyncWorker put(String name, Object value) {
        try {
            // A null value removes any existing entry for `name`; a null name also throws here and
            // is logged.
            super.put(name, value);
        } catch (JSONException e) {
            AppLog.warn(TAG, "Snapshot value left out: " + name, e);
        }
        return this;
    }
}
