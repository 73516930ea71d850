/*
 * Gson exclusion rule: a field is skipped when it is annotated @JsonExclude or declared static,
 * and whole classes are never skipped.
 */
package com.braranex.android.util;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

import java.lang.reflect.Modifier;

public class JsonExclusionStrategy implements ExclusionStrategy {

    public boolean shouldSkipClass(Class<?> classToCheck) {
        return false;
    }

    public boolean shouldSkipField(FieldAttributes field) {
        return ((field.getAnnotation(JsonExclude.class) != null) ||
                field.hasModifier(Modifier.STATIC));
    }
}
