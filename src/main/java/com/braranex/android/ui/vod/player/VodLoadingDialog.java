/*
 * Shows a modal, untitled loading dialog for a video-on-demand item, filled with its image, its
 * title and a message chosen by the playback state. The constructor sets the window feature before
 * setContentView, then calls bindContent once the content views exist for findViewById.
 * bindContent shows one of two sets of details. An event with both season and details gets episode
 * title, season, episode and episode count; any other event gets rating, year and expiry. onStop
 * detaches the image drawable's callback.
 */
package com.braranex.android.ui.vod.player;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.BHTV.R;
import com.braranex.android.service.vod.VodEvent;
import com.braranex.android.ui.utils.ImageSize;
import com.braranex.android.ui.utils.RatingIcons;
import com.braranex.android.ui.utils.TimeTextView;
import com.braranex.android.ui.utils.UrlImageView;
import com.braranex.android.ui.vod.VodPlaybackState;

public class VodLoadingDialog extends Dialog {

    public VodLoadingDialog(Context context, VodEvent vodEvent, String title, VodPlaybackState playbackState) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back presses and outside touches cannot dismiss the dialog, so it must be closed from
        // code.
        setCancelable(false);
        setContentView(R.layout.vod_loading_dialog);

        final Window w = getWindow();
        // Sized after setContentView, so the window wraps the inflated layout.
        w.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bindContent(vodEvent, title, playbackState);
    }

    public void bindContent(VodEvent vodEvent, String title, VodPlaybackState playbackState) {
        // Set the image for the program
        UrlImageView imgView = (UrlImageView) findViewById(R.id.vodLoadingImage);
        ImageSize imgSize = ImageSize.forView(imgView);
        // The URL combines the event's image URI with a size derived from the image view itself.
        imgView.setUrl(ImageSize.buildImageUrl(vodEvent.getImageUri(), imgSize));

        // Set the show title
        TextView view = (TextView) findViewById(R.id.vodLoadingtitle);
        view.setText(title);

        // Set the 'You Just' text as a function of the context
        switch (playbackState) {
            case VOD_PLAYBACK_STATE_STARTED:
                view = (TextView) findViewById(R.id.vodYouJustText);
                view.setText(R.string.vodJustStarted);
                break;
            case VOD_PLAYBACK_STATE_RESTARTED:
                view = (TextView) findViewById(R.id.vodYouJustText);
                view.setText(R.string.vodJustRestarted);
                break;
            case VOD_PLAYBACK_STATE_RESUMED:
                view = (TextView) findViewById(R.id.vodYouJustText);
                view.setText(R.string.vodJustResumed);
                break;
            // Any other playback state falls back to the same text as a fresh start.
            default:
                view = (TextView) findViewById(R.id.vodYouJustText);
                view.setText(R.string.vodJustStarted);
                break;
        }

        // An event counts as an episode only when both season and details are present. Otherwise
        // the episode fields are hidden but keep their space, because INVISIBLE does not collapse
        // the layout.
        if (vodEvent.getSeason() == null || vodEvent.getDetails() == null) {
            findViewById(R.id.vodLoadingSeason).setVisibility(View.INVISIBLE);
            findViewById(R.id.vodLoadingEpisode).setVisibility(View.INVISIBLE);
            findViewById(R.id.vodLoadingEpisodeTitle).setVisibility(View.INVISIBLE);
            findViewById(R.id.vodEpisodeCount).setVisibility(View.INVISIBLE);
            ImageView ivRating = (ImageView) findViewById(R.id.vodLoadingRatingIcon);
            // This branch also runs when details are null, so the details calls are skipped then.
            if (vodEvent.getDetails() != null) {
                ivRating.setImageDrawable(RatingIcons.getRatingDrawable(getContext(), vodEvent.getDetails().getRating()));
                TextView tvYear = (TextView) findViewById(R.id.vodLoadingDialogYear);
                // Concatenating with an empty string turns the year into text.
                tvYear.setText("" + vodEvent.getDetails().getYear());
                TimeTextView ttvExpires = (TimeTextView) findViewById(R.id.vodLoadingExpires);
                ttvExpires.setUtcSec(vodEvent.getDetails().getExpirationDateUtcSec());
                // Prefixes whatever text the view holds after setUtcSec, so the expiry reads as
                // Until followed by that time.
                ttvExpires.setText("Until " + ttvExpires.getText());
            }
        } else {
            // Set the episode title
            view = (TextView) findViewById(R.id.vodLoadingEpisodeTitle);
            view.setText(vodEvent.getTitle());

            // Set the season and episode numbers
            if (vodEvent.getDetails().getSeasonNumber() > 0) {
                view = (TextView) findViewById(R.id.vodLoadingSeason);
                view.setText("S" + vodEvent.getDetails().getSeasonNumber());

                view = (TextView) findViewById(R.id.vodLoadingEpisode);
                view.setText("E" + vodEvent.getDetails().getEpisodeNumber());
            } else {
                findViewById(R.id.vodLoadingSeason).setVisibility(View.INVISIBLE);
                findViewById(R.id.vodLoadingEpisode).setVisibility(View.INVISIBLE);
            }

            // Set the count of episodes
            view = (TextView) findViewById(R.id.vodEpisodeCount);
            // The singular is used only for exactly one: a size of 1 gives 1 episode, and 3 gives
            // 3 episodes.
            view.setText(vodEvent.getSeason().getEpisodes().size() + (vodEvent.getSeason().getEpisodes().size() == 1 ? " episode" : " episodes"));

            findViewById(R.id.vodLoadingRatingIcon).setVisibility(View.INVISIBLE);
            findViewById(R.id.vodLoadingDialogYear).setVisibility(View.INVISIBLE);
            findViewById(R.id.vodLoadingExpires).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        UrlImageView ivProgImage = (UrlImageView) findViewById(R.id.vodLoadingImage);
        Drawable vodImg = ivProgImage.getDrawable();
        // An empty image view is skipped. Otherwise the callback is cleared so the drawable no
        // longer refers back to the view after the dialog stops.
        if (vodImg != null) {
            // Remove the dependent call back.
            vodImg.setCallback(null);
        }
    }
}
