package com.braranex.android.service.ratings;

import java.io.Serializable;

public class CommonSenseMediaGuide extends CommonSenseMedia implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private String imageUri;
    private String text;
    private int targetAge;

    private static final String SERVER_HOST = "https://services.media.example";
	
	public CommonSenseMediaGuide() {
		super();
	}

    public String getCommonSenseMediaImageUri() {
        // imageUri is a path on SERVER_HOST carrying a query string. A null imageUri produces the
        // text "null" in the URL.
        return SERVER_HOST + imageUri + "&sourceType=retina";
    }

    public String getCommonSenseText() {
        return text;
    }

    public int getCommonSenseMediaTargetAge() {
        return targetAge;
    }
}
