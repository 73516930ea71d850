/*
 * Field marker, kept at runtime, that JsonExclusionStrategy reads to make Gson skip the field.
 */
package com.braranex.android.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface JsonExclude {
   
}
