/*
 * Hook for models that must finish setting up after deserialisation.
 */
package com.braranex.android.util;

/**
 * Models whose finishedReading() runs after Gson has read them (PostProcessingTypeAdapterFactory).
 */
public interface GsonMappedWithPostProcessing {
    void finishedReading();
}
