package com.braranex.android.util;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.EOFException;
import java.io.IOException;
import java.io.StringWriter;

public abstract class JsonModel implements JsonBean {
    private static final String TAG = JsonModel.class.getSimpleName();
    /**
     * Reads this object's fields from the reader and then calls {@link #onReadComplete()}.
     * A JSON null or an input that ends at once leaves the object unchanged.
     */
    public final void readJson2(JsonReader r) throws IOException,
            IllegalAccessException, InstantiationException {
        try {
	        // Peeking first lets a null be consumed without calling beginObject, which would fail
	        // on it.
	        if (r.peek() == JsonToken.NULL) {
	            r.skipValue();
                AppLog.info(TAG, "readJson() null object");
	            return;
	        }
        } catch (EOFException e) {
            AppLog.warn(TAG, "readJson() EOF at start");
            return;
        }
        r.beginObject();
        while (r.hasNext()) {
            // Names are interned so readField implementations can compare them with ==.
            String name = r.nextName().intern();
            try {
	            // Unclaimed fields are skipped so the reader stays on the next name.
	            if (!readField(name, r)) {
	                r.skipValue();
	            }
	        } catch (IllegalStateException e) {
                AppLog.error(TAG, "problem parsing field: name=", name, ", nextToken=",
	                        r.peek(), ", class=", getClass().getSimpleName(), e);
	            throw e;
	        }
        }
        r.endObject();
        // Runs only after the whole object was read without error.
        onReadComplete();
    }

    /**
     * Called after successful reading of the object.
     */
    protected void onReadComplete() {
    }

    /**
     * Returns true if readField reads the field or wants to ignore the field.
     * Subclasses must read the tokens associated with this field.
     *
     * @param fieldName the name of the field.
     * @param reader the JsonReader instance
     * @return false if not matched, so reader should skip it.
     */
    protected abstract boolean readField(String fieldName,
            JsonReader reader) throws IOException, IllegalAccessException,
            InstantiationException;

    public void writeJson(JsonWriter jsonWriter) throws IOException {
        jsonWriter.beginObject();
        writeFields(jsonWriter);
        jsonWriter.endObject();
    }

    public void writeFields(JsonWriter writer) throws IOException {
    }

    /**
     * Returns the object as indented JSON; writeFields defaults to nothing, giving "{}".
     */
    public final String toJsonString() throws IOException {
        StringWriter writer = new StringWriter(500);
        JsonWriter jsonWriter = new JsonWriter(writer);
        jsonWriter.setIndent("   ");
        writeJson(jsonWriter);
        jsonWriter.close();
        writer.close();
        return writer.toString();
    }
}
