/*
 * Row for a single recorded show. After the base class binds the delete checkbox, it shows the
 * title and the description and episode details filled by RecordingViewBinder. The start time
 * appears only on the first row of a section. The show art URL is built to match the size of the
 * image view.
 */
package com.braranex.android.ui.rdvr2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.BHTV.R;
import com.braranex.android.service.rdvr2.model.Recording;
import com.braranex.android.ui.utils.ImageSize;
import com.braranex.android.ui.utils.TimeTextView;
import com.braranex.android.ui.utils.UrlImageView;

/**
 * One row in the Completed Recordings list for a single Show.
 * This row is shown when viewing completed individual recordings.
 */
public class CompletedRecRowShow extends CompletedRecRow {
    private TextView title;
    private TextView description;
    private UrlImageView showCard;
    private TimeTextView recordingDate;
    private TextView episodeDetails;

    public CompletedRecRowShow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CompletedRecRowShow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CompletedRecRowShow(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        title = (TextView) findViewById(R.id.title);
        description = (TextView) findViewById(R.id.description);
        showCard = (UrlImageView) findViewById(R.id.showCard);
        recordingDate = (TimeTextView) findViewById(R.id.recordingDate);
        episodeDetails = (TextView) findViewById(R.id.episodeDetails);
    }

    @Override
    public void setRecording(Recording rec, boolean firstInSection) {
        super.setRecording(rec, firstInSection);
        this.title.setText(rec.getTitle());
        RecordingViewBinder.bindRecordingText(this.getContext(), rec, this.description, this.episodeDetails);
        this.recordingDate.setUtcSec(rec.getStartTimeUtcSec());
        // The date is hidden on every row but the first in its section.
        this.recordingDate.setVisibility(firstInSection ? View.VISIBLE : View.GONE);

        // The art URL is built from the recording's show-art URI and the size that ImageSize picks
        // for this view.
        showCard.setUrl(ImageSize.buildImageUrl(rec.getRecordingShowArtUri(), ImageSize.forView(showCard)));
    }
}
