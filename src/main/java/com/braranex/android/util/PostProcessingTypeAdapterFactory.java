/*
 * Gson factory, effective once registered on a GsonBuilder, that wraps the normal adapter of each
 * GsonMappedWithPostProcessing type so finishedReading runs on every object right after Gson fills
 * it. For other types it returns null, which makes Gson move on to its next factory. Writing
 * passes straight through.
 */
package com.braranex.android.util;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class PostProcessingTypeAdapterFactory implements TypeAdapterFactory {

    @SuppressWarnings("unused")
    public int readCount = 0;
    @SuppressWarnings("unused")
    public int writeCount = 0;

    public PostProcessingTypeAdapterFactory() {
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> TypeAdapter<T> create(final Gson gson, final TypeToken<T> type) {
        // The raw class decides, so any subclass or implementing class of
        // GsonMappedWithPostProcessing also qualifies.
        final Class<T> rawType = (Class<T>) type.getRawType();
        if (!GsonMappedWithPostProcessing.class.isAssignableFrom(rawType)) {
            return null;
        }

        // getDelegateAdapter looks past this factory, so the wrapper gets Gson's ordinary adapter
        // instead of another copy of itself.
        final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);

        return new TypeAdapter<T>() {
            public void write(JsonWriter writer, T value) throws IOException {
                delegate.write(writer, value);
            }

            public T read(JsonReader reader) throws IOException {
                T t = delegate.read(reader);
                // A JSON null makes the delegate return null; there is nothing to finish then.
                if (t != null) {
                    GsonMappedWithPostProcessing postProcess = (GsonMappedWithPostProcessing) t;
                    postProcess.finishedReading();
                }
                return t;
            }
        };
    }
}
