/*
 * A list row for one on-demand event. onFinishInflate looks up the child views, and the image,
 * network logo, attribution, year, run time and episode views may be missing from a given layout,
 * so they are null-checked later. configureCellWithMediaItem fills the title, image, a
 * genre-or-year line, logos, episode count or year and run time, the action icon and the rating.
 * The action icon also works as a play button for playable single events. clearCells and
 * prepareForReuse blank content so a recycled row does not show the previous event.
 */
package com.braranex.android.ui.vod.minor;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.BHTV.R;
import com.braranex.android.service.analytics.Analytics;
import com.braranex.android.service.analytics.AnalyticsEnums;
import com.braranex.android.service.vod.VodEvent;
import com.braranex.android.service.vod.VodEventDetails;
import com.braranex.android.ui.utils.DeviceUtils;
import com.braranex.android.ui.utils.RatingIcons;
import com.braranex.android.ui.utils.TimeFormatTextView;
import com.braranex.android.ui.utils.UrlImageView;
import com.braranex.android.ui.vod.VodPlaybackState;
import com.braranex.android.ui.vod.VodShowCard;
import com.braranex.android.ui.vod.player.VodPlayerActivity;
import com.braranex.android.util.ContentRating;

import java.util.ArrayList;

public class VodMinorListRow extends LinearLayout {

    private TextView vodEventTitle;
    private VodShowCard imageView;
    private TextView vodGenre;
    private TextView vodReleaseYear;
    private TextView vodNumOfEpisodes;

    private ImageView playOrEntitlementsImage;
    /**
     * Kept from the constructor. It is used for the screen-size and playback checks and to launch
     * the player.
     */
    private Context context;
    private ImageView ratingView;
    private UrlImageView networkLogo;
    private UrlImageView networkAttribution;

    private TimeFormatTextView vodRunTime;


    private static final String EXTRA_NAME_VOD_EVENT = "vodevent";
    private static final String EXTRA_NAME_VOD_TITLE = "vodTitle";

    private VodEvent vodEvent;

    public VodMinorListRow(Context context, AttributeSet attrs,
                           int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public VodMinorListRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public VodMinorListRow(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        vodEventTitle = (TextView) findViewById(R.id.vodEventTitle);
        imageView = (VodShowCard) findViewById(R.id.vodMinorListItemImageView);
        ratingView = (ImageView) findViewById(R.id.vodRatingIcon);
        vodGenre = (TextView) findViewById(R.id.vodGenreView);
        playOrEntitlementsImage = (ImageView) findViewById(R.id.playOrEntitlementsIcon);
        networkLogo = (UrlImageView) findViewById(R.id.networkLogo);
        networkAttribution = (UrlImageView) findViewById(R.id.vodNetworkAttribution);
        vodReleaseYear = (TextView) findViewById(R.id.vodReleaseYear);
        vodNumOfEpisodes = (TextView) findViewById(R.id.vodNumOfEpisodes);
        vodRunTime = (TimeFormatTextView) findViewById(R.id.vodRunTime);

    }

    /**
     * showNetwork and showAttribution decide whether the network logo and the mono attribution
     * image are shown or removed from layout.
     */
    public void configureCellWithMediaItem(final VodEvent event, boolean showNetwork, boolean showAttribution) {
        vodEvent = event;

        vodEventTitle.setText(event.getTitle());

        if (imageView != null)
            imageView.setVodEvent(event);

        VodEventDetails details = event.getDetails();

        // Large screens show genres, falling back to the latest episode's genres. Other screens
        // show the event's year, else the latest episode's year, else "". For example, a series
        // with year 0 whose latest episode has year 2019 shows "2019". On the small-screen path,
        // getDetails must not be null.
        String genreResultStr = "";
        if (DeviceUtils.isLargeScreen(context)) {
            CharSequence result = getGenreStrings(event);
            if (result != null) genreResultStr = result.toString();
        } else {
            if(details.getYear() > 0){
                genreResultStr = ""+event.getDetails().getYear();
            } else if(details.getLatestEpisode() != null && details.getLatestEpisode().getDetails().getYear() > 0){
                genreResultStr = "" + details.getLatestEpisode().getDetails().getYear();
            }
        }
        vodGenre.setText(genreResultStr);
        setNetworkLogo(event, showNetwork, showAttribution);
        setDetails(event);
        // The icon is chosen in priority order: lock if restricted, key if not entitled, arrow for
        // episode lists or devices without playback, play icon otherwise. Every non-play branch
        // clears the touch listener. This stops a recycled row from keeping a play listener set up
        // for a previous event.
        if (event.isParentalRestricted()) {
            Drawable drawableLock = getResources().getDrawable(R.drawable.vod_lock);
            playOrEntitlementsImage.setImageDrawable(drawableLock);
            playOrEntitlementsImage.setOnTouchListener(null);
        } else if (!event.isEntitled()) {
            Drawable drawableKey = getResources().getDrawable(R.drawable.vod_key);
            playOrEntitlementsImage.setImageDrawable(drawableKey);
            playOrEntitlementsImage.setOnTouchListener(null);
        } else if (event.getType().equals(VodEvent.EventType.EPISODE_LIST)) {
            playOrEntitlementsImage.setImageResource(R.drawable.arrow_vod);
            playOrEntitlementsImage.setOnTouchListener(null);
        } else if (!DeviceUtils.isPlaybackSupported(context)) {
            playOrEntitlementsImage.setImageResource(R.drawable.arrow_vod);
            playOrEntitlementsImage.setOnTouchListener(null);
        } else {
            playOrEntitlementsImage.setImageDrawable(getResources().getDrawable(R.drawable.vod_play_icon_list));
            playOrEntitlementsImage.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event2) {
                    // Start playback on touch up for a playable single event
                    if (event2.getAction() == MotionEvent.ACTION_UP && event.isEntitled()
                            && !event.isParentalRestricted() && !event.getType().equals(VodEvent.EventType.EPISODE_LIST)) {
                        Analytics.holder.get().getOnDemandEventTracker().contentPlayed(AnalyticsEnums.PlatformType.device, event);
                        VodPlayerActivity.launch2(context, event, event.getTitle(),
                                VodPlaybackState.VOD_PLAYBACK_STATE_STARTED);
                    }
                    // Taking the down lets the up arrive here; a scroll takes the gesture back
                    // with a cancel, so nothing is launched.
                    return event2.getAction() == MotionEvent.ACTION_DOWN;
                }
            });
        }
        setRatingImage(event);
    }

    /**
     * The first lookup reads the vodEvent field, not the parameter. They are the same object
     * because configureCellWithMediaItem sets the field before calling this. If the event's genres
     * are empty, the latest episode's genres are used.
     */
    private CharSequence getGenreStrings(VodEvent event) {
        CharSequence result = stringListToCommaSeparated(vodEvent
                .getDetails().getGenreStrings());
        if ((result == null || result.length() == 0) && event.getDetails().getLatestEpisode() != null
                && event.getDetails().getLatestEpisode().getDetails() != null) {
            result = stringListToCommaSeparated(event.getDetails().getLatestEpisode().getDetails().getGenreStrings());
        }
        return result;
    }

    /**
     * Joins entries with ", ", so [Drama, Comedy] becomes "Drama, Comedy". A null list gives "".
     */
    public String stringListToCommaSeparated(ArrayList<String> stringList) {
        String result = "";
        if (stringList == null)
            return result;
        for (String string : stringList) {
            if (result.length() > 0)
                result += ", ";
            result += string;
        }
        return result;
    }

    /**
     * Blanks the title, image, genre, action icon, rating and logo. The attribution, year, run
     * time and episode count views and the touch listener are left as they are.
     */
    public void clearCells() {
        vodEventTitle.setText("");
        if (imageView != null)
            imageView.setVodEvent(null);
        vodGenre.setText("");
        playOrEntitlementsImage.setImageDrawable(null);
        ratingView.setImageDrawable(null);

        if(networkLogo != null){
            networkLogo.setImageDrawable(null);
        }
    }

    /**
     * Shows the event's own rating first. If the event has no rating and has a latest episode,
     * that episode's rating replaces it when the episode has one.
     */
    private void setRatingImage(VodEvent vodEvent2) {

        Drawable ratingDrawable = RatingIcons.getRatingDrawable(getContext(), vodEvent2.getDetails().getRating());
        ratingView.setImageDrawable(ratingDrawable);
        if(vodEvent2.getDetails().getRating() == null && vodEvent2.getDetails().getLatestEpisode() != null) {
            ContentRating currentRating = vodEvent2.getDetails().getLatestEpisode().getDetails().getRating();
            if(currentRating != null) {
                ratingDrawable = RatingIcons.getRatingDrawable(getContext(), currentRating);
                ratingView.setImageDrawable(ratingDrawable);
            }
        }

    }

    /**
     * The logo URL adds a source type and the logo dimension resources, in pixels truncated to
     * int, to the network image URI. The attribution always asks for a mono 70×70 image. When
     * either is shown, getNetwork must not be null.
     */
    private void setNetworkLogo(VodEvent vodEvent2, boolean showNetwork, boolean showAttribution) {

        if (networkLogo != null) {
            if(showNetwork) {
                networkLogo.setVisibility(VISIBLE);
                networkLogo.setUrl(vodEvent2.getNetwork().getImageUri()
                        + "&sourceType=colorhybrid"
                        + "&width="+(int)getResources().getDimension(R.dimen.vodMinorLogoImageWidth)
                        + "&height="+(int)getResources().getDimension(R.dimen.vodMinorLogoImageHeight));
            } else {
                networkLogo.setVisibility(View.GONE);
            }
        }
        if(networkAttribution != null){
            if (showAttribution){
                networkAttribution.setVisibility(VISIBLE);
                networkAttribution.setUrl(vodEvent2.getNetwork().getImageUri()
                    + "&style=mono&sourceType=colorhybrid&width=70&height=70");
            } else{
                networkAttribution.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Clears both logo images so a recycled row does not keep showing the previous event's
     * network.
     */
    public void prepareForReuse() {
        if(networkLogo != null){
            networkLogo.setImageDrawable(null);
        }
        if(networkAttribution != null){
            networkAttribution.setImageDrawable(null);
        }
    }

    private void setDetails(VodEvent vodEvent) {
        // For an episode list, the count reads "1 episode" or, for example, "3 episodes", and is
        // hidden when it is 0. The year is made INVISIBLE so it keeps its space, and the run time
        // is made GONE, but only when both views exist.
        if (vodEvent.getType().equals(VodEvent.EventType.EPISODE_LIST)) {
            // Set number of episodes if any
            if (vodNumOfEpisodes != null) {
                if (vodEvent.getDetails().getNum_assets() > 0) {
                    String numOfEpisodesString;
                    if (vodEvent.getDetails().getNum_assets() == 1) {
                        numOfEpisodesString = vodEvent.getDetails().getNum_assets() + " episode";
                    } else {
                        numOfEpisodesString = vodEvent.getDetails().getNum_assets() + " episodes";
                    }
                    vodNumOfEpisodes.setText(numOfEpisodesString);
                    vodNumOfEpisodes.setVisibility(VISIBLE);
                } else {
                    vodNumOfEpisodes.setVisibility(GONE);
                }
            }

            if (vodReleaseYear != null && vodRunTime != null) {
                vodReleaseYear.setVisibility(INVISIBLE);
                vodRunTime.setVisibility(GONE);
            }
        } else { // INDIVIDUAL Event
            // For a single event, the year and run time are shown when nonzero and otherwise
            // INVISIBLE, so the row keeps its layout. The episode count is removed.
            if (vodReleaseYear != null && vodEvent.getDetails().getYear() != 0) {
                vodReleaseYear.setText(String.valueOf(vodEvent.getDetails().getYear()));
                vodReleaseYear.setVisibility(VISIBLE);
            } else if (vodReleaseYear != null) {
                vodReleaseYear.setVisibility(INVISIBLE);
            }
            if (vodRunTime != null) {
                if (vodEvent.getDetails().getRunTimeSec() != 0) {
                    vodRunTime.setTimeSecs(vodEvent.getDetails().getRunTimeSec());
                    vodRunTime.setVisibility(VISIBLE);
                } else {
                    vodRunTime.setVisibility(INVISIBLE);
                }
            }
            if (vodNumOfEpisodes != null) {
                vodNumOfEpisodes.setVisibility(GONE);
            }
        }
    }

}
