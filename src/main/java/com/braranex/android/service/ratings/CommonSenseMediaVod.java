/*
 * Returns its image URI, text and target age exactly as stored; unlike the guide variant, the
 * image URI gets no media-services host prefix or sourceType suffix.
 */
package com.braranex.android.service.ratings;

import java.io.Serializable;

public class CommonSenseMediaVod extends CommonSenseMedia implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private String image_uri;
    private String text;
    private int target_age;
	
	public CommonSenseMediaVod() {
		super();
	}

    public String getCommonSenseMediaImageUri() {
        return image_uri;
    }

    public String getCommonSenseText() {
        return text;
    }

    public int getCommonSenseMediaTargetAge() {
        return target_age;
    }
}
