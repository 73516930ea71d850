/*
 * Base for review-score data: every getter returns null, 0 or false, so a subclass overrides only
 * what its source supplies and the rest read as absent.
 */
package com.braranex.android.service.ratings;

import com.braranex.android.util.GsonMappedWithToString;

import java.io.Serializable;

public abstract class RottenTomatoes extends GsonMappedWithToString implements Serializable {
	private static final long serialVersionUID = 1L;

	public RottenTomatoes() {
		
	}

    public String getRottenUserImageUri() {
        return null;
    }

    /**
     * A subclass int field left unset is also 0, so 0 stands for both a zero and a missing rating.
     */
    public int getRottenCriticRating() {
        return 0;
    }

    public boolean isRottenCertified() {
        return false;
    }

    public String getRottenCriticImageUri() {
        return null;
    }

    public boolean isRottenFresh() {
        return false;
    }

    public int getCriticReviewCount() {
        return 0;
    }

    public int getUserReviewCount() {
        return 0;
    }

    public String getCertifiedImageUri() {
        return null;
    }

    public int getUserRating() {
        return 0;
    }
}
