/*
 * Base for rating data: each getter here returns null or 0, and the guide and VOD subclasses
 * override all three with their own fields.
 */
package com.braranex.android.service.ratings;

import com.braranex.android.util.GsonMappedWithToString;

import java.io.Serializable;

public abstract class CommonSenseMedia extends GsonMappedWithToString implements Serializable {
    private static final long serialVersionUID = 1L;

    public CommonSenseMedia() {

    }

    public String getCommonSenseMediaImageUri() {
        return null;
    }

    public String getCommonSenseText() {
        return null;
    }

    public int getCommonSenseMediaTargetAge() {
        return 0;
    }
}
