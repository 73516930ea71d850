/*
 * Base for models whose `toString` is their JSON, written by the Gson that `HttpRequest` supplies
 * and so following its settings.
 */
package com.braranex.android.util;

import com.braranex.android.service.http.HttpRequest;

/**
 * Base of the models that Gson maps by field name; toString() is the model as JSON.
 */
public abstract class GsonMappedWithToString implements JsonBean {

    public GsonMappedWithToString() {
    }

    @Override
    public String toString() {
        return HttpRequest.getGson().toJson(this);
    }
}
