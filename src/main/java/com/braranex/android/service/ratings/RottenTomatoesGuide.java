/*
 * Overrides only the critic rating, critic image and critic review count; every other getter keeps
 * the base defaults.
 */
package com.braranex.android.service.ratings;

import com.braranex.android.service.devprefs.DeveloperPreferenceStore;
import java.io.Serializable;

public class RottenTomatoesGuide extends RottenTomatoes implements Serializable {
	private static final long serialVersionUID = 1L;

    private String criticImageUri = null;
    private int criticRating = 0;
    private int criticReviewCnt = 0;

    private static String serverHost() {
        return DeveloperPreferenceStore.getInstance().getMediaServicesRoot();
    }

	public RottenTomatoesGuide() {
        super();
	}

    public int getRottenCriticRating() {
        return criticRating;
    }

    public String getRottenCriticImageUri() {
        // Prefixes the media services root and appends "&sourceType=retina", so criticImageUri
        // must be a path that already has a query string; null stays null.
        return criticImageUri == null ? null : serverHost() + criticImageUri + "&sourceType=retina";
    }

    public int getCriticReviewCount() {
        return criticReviewCnt;
    }
}
