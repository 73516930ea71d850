/*
 * Row for a series that groups several episodes. It shows the title, show art, episode count and,
 * only for the first row of a section, the start time. The expand arrow flips the recording's
 * expand flag and asks the adapter to sort and refresh. The arrow's rotation is read back from
 * that flag whenever a recording is bound.
 */
package com.braranex.android.ui.rdvr2;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.BHTV.R;
import com.braranex.android.service.rdvr2.model.Recording;
import com.braranex.android.ui.utils.TimeTextView;
import com.braranex.android.ui.utils.UrlImageView;

/**
 * One row in the Completed Recordings list for a series
 */
public class CompletedRecRowSeries extends CompletedRecRow {
    private TextView seriesTitle;
    private UrlImageView showCard;
    private TextView numberOfEpisodes;
    private TimeTextView recordingDate;
    private ImageView expandArrow;

    public CompletedRecRowSeries(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CompletedRecRowSeries(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CompletedRecRowSeries(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        seriesTitle = (TextView) findViewById(R.id.seriesTitle);
        showCard = (UrlImageView) findViewById(R.id.showCard);
        numberOfEpisodes = (TextView) findViewById(R.id.numberOfEpisodes);
        recordingDate = (TimeTextView) findViewById(R.id.recordingDate);
        expandArrow = (ImageView) findViewById(R.id.expandArrow);

        expandArrow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Only the model flag changes here; the arrow turns when the adapter rebinds the
                // row through setRecording.
                recording.setExpandInList(!recording.isExpandInList());
                adapter.sortAndRefresh();
            }
        });
    }

    @Override
    public void setRecording(Recording rec, boolean firstInSection) {
        super.setRecording(rec, firstInSection);
        this.seriesTitle.setText(rec.getTitle());
        RecordingViewBinder.bindShowArt(showCard, rec);
        // For example, a series with 3 episodes shows "3 Episodes".
        this.numberOfEpisodes.setText(new StringBuilder().append(rec.getEpisodes().size()).append(" Episodes").toString(),
                TextView.BufferType.SPANNABLE);
        this.recordingDate.setUtcSec(rec.getStartTimeUtcSec());
        // Only the first row in a section shows the date, so rows below it do not repeat the
        // section header.
        this.recordingDate.setVisibility(firstInSection ? View.VISIBLE : View.GONE);

        setExpandArrowRotation();
    }

    private void setExpandArrowRotation() {
        // View.setRotation exists only from Honeycomb on; on older devices the arrow keeps its
        // default orientation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Turned 180 degrees while expanded, back to 0 when collapsed.
            expandArrow.setRotation(recording.isExpandInList() ? 180 : 0);
        }
    }
}
