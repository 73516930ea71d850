/*
 * Static helpers that fill rating widgets from Common Sense Media and Rotten Tomatoes data
 * objects. Each one returns without changing any view when its data object is null or lacks the
 * fields it needs, so views stay in whatever state the caller left them. The Common Sense Media
 * image loads asynchronously through ImageTask and is set as the background of the age view when
 * it arrives.
 */
package com.braranex.android.ui.utils;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braranex.android.service.ServiceManager;
import com.braranex.android.service.image.ImageTask;
import com.braranex.android.service.image.ImageTask.ImageListener;
import com.braranex.android.service.ratings.CommonSenseMedia;
import com.braranex.android.service.ratings.RottenTomatoes;

public class RatingsBinder {

	public static void bindCommonSenseMedia(CommonSenseMedia commonSenseMedia, final TextView ageLabel, final TextView ageTextView, RelativeLayout commonSenseLayout) {
		// If the text is null, no view is touched and commonSenseLayout keeps its current
		// visibility.
		if (commonSenseMedia != null) {
			// Bind Common Sense Media data
			if(commonSenseMedia.getCommonSenseText() != null) {
				ageLabel.setText(commonSenseMedia.getCommonSenseText());
				// A target age of zero or less clears the age text instead of showing "0".
				if (commonSenseMedia.getCommonSenseMediaTargetAge() > 0) {
					ageTextView.setText(String.valueOf(commonSenseMedia.getCommonSenseMediaTargetAge()));
				} else {
					ageTextView.setText("");
				}

				// A missing image path gives a null URL, and no image is requested.
				if (commonSenseMedia.getCommonSenseMediaImageUri() != null) {
					new ImageTask(commonSenseMedia.getCommonSenseMediaImageUri(), false, new ImageListener() {

						@Override
						public void imageReady(String url, BitmapDrawable image, Throwable exception, boolean isFromCache) {
							// The callback may run after the screen has moved on; the image is
							// applied only while ServiceManager reports ready.
							if (ServiceManager.isReady()) {
								ageTextView.setBackgroundDrawable(image);
							}
						}
					}).submit();
				}

				commonSenseLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	public static void bindRottenTomatoes(RottenTomatoes tomatoes, LinearLayout borderLayout, RelativeLayout criticRatingLayout, UrlImageView criticImage, TextView criticTextView) {
		if (tomatoes != null) {
			// Both a positive rating and an image URI are needed; otherwise both layouts keep
			// their current visibility.
			if(tomatoes.getRottenCriticRating() > 0 && tomatoes.getRottenCriticImageUri() != null) {
				borderLayout.setVisibility(View.VISIBLE);
				criticRatingLayout.setVisibility(View.VISIBLE);

				criticImage.setUrl(tomatoes.getRottenCriticImageUri());
				// A rating of 87 is shown as "87%".
				String rottenCriticRatingString = String.valueOf(tomatoes.getRottenCriticRating());
				if(rottenCriticRatingString != null || rottenCriticRatingString.equals("")) {
					rottenCriticRatingString += "%";
					criticTextView.setText(rottenCriticRatingString);
				}
			}
		}
	}
}
