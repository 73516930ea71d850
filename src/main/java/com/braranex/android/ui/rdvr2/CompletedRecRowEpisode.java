/*
 * Row for one episode of a show: after the base class binds the delete checkbox, it fills in the
 * episode title, season/episode text, start time and, when the layout has one, a description.
 */
package com.braranex.android.ui.rdvr2;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.widget.TextView;

import com.BHTV.R;
import com.braranex.android.service.rdvr2.model.Recording;
import com.braranex.android.ui.utils.TimeTextView;

/**
 * One row in the Completed Recordings list for a single Episode.
 * This row is shown when viewing episodes for a specific show.
 */
public class CompletedRecRowEpisode extends CompletedRecRow {

    /**
     * Kept so setRecording can check the screen size class of the device.
     */
    private Context context;

    private TextView episodeTitle;
    private TextView seasonAndEpisode;
    private TimeTextView recordingDate;
    private TextView episodeDescription;

    public CompletedRecRowEpisode(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public CompletedRecRowEpisode(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public CompletedRecRowEpisode(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        episodeTitle = (TextView) findViewById(R.id.episodeTitle);
        seasonAndEpisode = (TextView) findViewById(R.id.seasonAndEpisode);
        recordingDate = (TimeTextView) findViewById(R.id.recordingDate);
        episodeDescription = (TextView) findViewById(R.id.episodeDescription);
    }

    @Override
    public void setRecording(Recording rec, boolean firstInSection) {
        super.setRecording(rec, firstInSection);
        this.episodeTitle.setText(rec.getEpisodeTitleOrNotAvailable());
        // The screen-size flag decides which variant of the season/episode text the recording
        // formats.
        this.seasonAndEpisode.setText(rec.getSeasonAndEpisodeInFormat_Sd_Ed(isDeviceXLarge(context)));
        // Some layouts for this row have no description view, so findViewById returned null.
        if(null != this.episodeDescription) {
            this.episodeDescription.setText(rec.getDescription());
        }
        this.recordingDate.setUtcSec(rec.getStartTimeUtcSec());
    }

    private static boolean isDeviceXLarge(Context c) {
        // Masks out the size bits of screenLayout; only sizes above LARGE count, so XLARGE (4) >
        // LARGE (3) gives true and LARGE itself gives false.
        return (c.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) > Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

}
