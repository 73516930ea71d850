/*
 * Lays out one show in the search results. Each call to update first binds the child views if they
 * are not yet bound, then fills in an optional date header, a recording status icon, the title,
 * the start and end time, the new and HD indicators, and the channel details. update must run
 * after the row's children have been inflated, because the views are found by ID inside this
 * layout.
 */
package com.braranex.android.ui.search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.BHTV.R;
import com.braranex.android.service.channels.TvChannel;
import com.braranex.android.service.rdvr2.RecordingManager;
import com.braranex.android.service.rdvr2.model.Recording;
import com.braranex.android.service.search.SearchShow;
import com.braranex.android.ui.utils.DeviceUtils;
import com.braranex.android.ui.utils.ImageSize;
import com.braranex.android.ui.utils.RecordingIcons;
import com.braranex.android.ui.utils.TimeTextView;
import com.braranex.android.ui.utils.UrlImageView;

public class SearchShowsRow extends LinearLayout {

    private TimeTextView rowHeaderDate;

    private TextView episodeTitle;
    private TimeTextView showTime;
    private View newIndicator;
    private View hdIndicator;
    private TextView channelNumber;
    private TextView callLetters;
    private UrlImageView channelIcon;

    public SearchShowsRow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SearchShowsRow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchShowsRow(Context context) {
        super(context);
    }

    // Private

    private void bindViews() {
        // A null episodeTitle marks that the lookup has not run yet; all child views are found
        // together in one pass.
        if (episodeTitle == null) {
            rowHeaderDate = (TimeTextView) findViewById(R.id.searchShowsRowHeaderDate);

            episodeTitle = (TextView) findViewById(R.id.searchShowsRowEpisodeTitle);
            showTime = (TimeTextView) findViewById(R.id.searchShowsRowShowTime);
            newIndicator = findViewById(R.id.searchShowsRowNew);
            hdIndicator = findViewById(R.id.searchShowsRowHdIcon);

            channelNumber = (TextView) findViewById(R.id.searchShowsRowChannelNumber);
            callLetters = (TextView) findViewById(R.id.searchShowsRowCallLetters);
            channelIcon = (UrlImageView) findViewById(R.id.searchShowsRowChannelIcon);
        }
    }

    // Public

    public void update(SearchShow show, TvChannel channel, boolean showDate) {
        bindViews();

        // The caller decides which rows show the date header; the rest hide it with GONE, which
        // takes no space.
        if (showDate)
        {
        	rowHeaderDate.setVisibility(View.VISIBLE);
        	rowHeaderDate.setUtcSec(show.getGmTimeSec());
        }
        else
        	rowHeaderDate.setVisibility(View.GONE);
        
        // show info
    	Recording rec=RecordingManager.sharedInstance.get().findRecording2(show);
    	// The left icon comes from RecordingIcons and depends on the recording the manager matches
    	// to this show.
    	episodeTitle.setCompoundDrawablesWithIntrinsicBounds(RecordingIcons.getRecordingIconId(rec), 0, 0, 0);
    	episodeTitle.setCompoundDrawablePadding(DeviceUtils.dpToPx(getContext(), 5));

        episodeTitle.setText(getEpisodeTitleFromShow(show));
        showTime.setUtcSec(show.getGmTimeSec());
        // The end time is the start plus the duration converted to seconds. Example: a start of
        // 1000 and a 30-minute show give 1000 + 1800 = 2800.
        showTime.setEndUtcSec(show.getGmTimeSec() + show.getDurationMin() * 60);
        // INVISIBLE keeps the indicator's space, so the row's layout does not shift between shows.
        newIndicator.setVisibility(show.getIsNew() ? VISIBLE : INVISIBLE);
        hdIndicator.setVisibility(show.getDetails().getHdtv() ? VISIBLE : INVISIBLE);

        // channel info
        if (channel != null) {
            // Passes a width of 4 when formatting the channel ID.
            channelNumber.setText(channel.getChannelIdWithLeadingZeros(4));
            callLetters.setText(channel.getCallSign());
            channelIcon.setUrl(ImageSize.buildImageUrl(channel.getLogoUrl(), ImageSize.forView(channelIcon)));
        } else {
            // With no channel, placeholders are shown and the icon is cleared, so no logo from an
            // earlier update stays on screen.
            channelNumber.setText(R.string.questionMarks);
            callLetters.setText(R.string.questionMarks);
            channelIcon.setImageDrawable(null);
        }
    }

    /**
     * Falls back to the show's title when the episode title is null or empty.
     */
    private String getEpisodeTitleFromShow(SearchShow show) {
        String episodeTitle = show.getEpisodeTitle();
        if (episodeTitle == null || episodeTitle.length() == 0) {
            episodeTitle = show.getTitle();
        }
        return episodeTitle;
    }
}
