package com.braranex.android.service.ratings;

import com.braranex.android.service.devprefs.DeveloperPreferenceStore;
import java.io.Serializable;

public class CommonSenseMediaGuide extends CommonSenseMedia implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private String imageUri;
    private String text;
    private int targetAge;

    private static String serverHost() {
        return DeveloperPreferenceStore.getInstance().getMediaServicesRoot();
    }
	
	public CommonSenseMediaGuide() {
		super();
	}

    public String getCommonSenseMediaImageUri() {
        // imageUri is a path on the media services host carrying a query string. A null imageUri yields a
        // null URL.
        if (imageUri == null) {
            return null;
        }
        return serverHost() + imageUri + "&sourceType=retina";
    }

    public String getCommonSenseText() {
        return text;
    }

    public int getCommonSenseMediaTargetAge() {
        return targetAge;
    }
}
