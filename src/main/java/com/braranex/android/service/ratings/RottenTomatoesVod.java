/*
 * Overrides every base getter with a snake_case field of the same meaning. The critic and
 * certified image URIs get "&sourceType=retina" appended; the user image URI is returned
 * unchanged.
 */
package com.braranex.android.service.ratings;

import java.io.Serializable;

public class RottenTomatoesVod extends RottenTomatoes implements Serializable {
	private static final long serialVersionUID = 1L;
	
    private String user_image_uri;
    private int critic_rating;
    private boolean certified;
    private String critic_image_uri;
    private boolean fresh;
    private int critic_review_cnt;
    private int user_review_cnt;
    private String certified_image_uri;
    private int user_rating;

	public RottenTomatoesVod() {
        super();
	}

    public String getRottenUserImageUri() {
        return user_image_uri;
    }

    public int getRottenCriticRating() {
        return critic_rating;
    }

    public boolean isRottenCertified() {
        return certified;
    }

    public String getRottenCriticImageUri() {
        // No host prefix, unlike the guide variant, so critic_image_uri must already be a full URI
        // with a query string; null stays null.
        return critic_image_uri == null ? null : critic_image_uri + "&sourceType=retina";
    }

    public boolean isRottenFresh() {
        return fresh;
    }

    public int getCriticReviewCount() {
        return critic_review_cnt;
    }

    public int getUserReviewCount() {
        return user_review_cnt;
    }

    public String getCertifiedImageUri() {
        return certified_image_uri != null ? certified_image_uri + "&sourceType=retina" : null;
    }

    public int getUserRating() {
        return user_rating;
    }
}
