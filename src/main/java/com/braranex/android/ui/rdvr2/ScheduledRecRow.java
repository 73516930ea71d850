/*
 * One row in the scheduled recordings list. setRecording copies a Recording into the row's views
 * and takes edit mode and sort order from the RecordingListAdapter. These decide the time format,
 * whether conflict instructions show and whether the delete checkbox appears. Changing the
 * checkbox writes the mark straight into the Recording and asks the adapter to refresh its cancel
 * button.
 */
package com.braranex.android.ui.rdvr2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.BHTV.R;
import com.braranex.android.service.rdvr2.model.Recording;
import com.braranex.android.ui.utils.DeleteCheckBox;
import com.braranex.android.ui.utils.ImageSize;
import com.braranex.android.ui.utils.TimeTextView;
import com.braranex.android.ui.utils.UrlImageView;

import java.text.SimpleDateFormat;

public class ScheduledRecRow extends LinearLayout {
	private static final String TAG = "ScheduledRecRow";

	private TextView title;
	private TextView description;
    private TextView episodeDetails;
	private UrlImageView showCard;
	private TimeTextView recordingDate;
	private TimeTextView sectionHeader;
	private DeleteCheckBox deleteCheckBox;
	private TextView conflictInstructions;
	private View background;
	private Recording recording;
	private ScheduledRecFragment scheduledFragment;
    protected RecordingListAdapter adapter;
	
	@SuppressWarnings("unused")
	public ScheduledRecRow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ScheduledRecRow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScheduledRecRow(Context context) {
		super(context);
	}

    @Override
	protected void onFinishInflate () {
		super.onFinishInflate();
		sectionHeader = (TimeTextView) findViewById(R.id.sectionHeader);
		title = (TextView) findViewById(R.id.title);
		description = (TextView) findViewById(R.id.description);
		showCard = (UrlImageView) findViewById(R.id.showCard);
		recordingDate = (TimeTextView) findViewById(R.id.recordingDate);
		conflictInstructions = (TextView) findViewById(R.id.conflictInstructions);
		background = findViewById(R.id.background);
        episodeDetails = (TextView) findViewById(R.id.episodeDetails);
        deleteCheckBox = (DeleteCheckBox) findViewById(R.id.deleteCheckBox);
        // Both the recording and the adapter must be set before the user can change the checkbox,
        // because the listener uses them without null checks.
        deleteCheckBox.setListener(new DeleteCheckBox.OnStateChangedListener() {
            @Override
            public void onStateChanged(DeleteCheckBox checkBox, DeleteCheckBox.State state) {
                recording.setMarkedForDelete(state == DeleteCheckBox.State.DELETE);
                adapter.refreshCancelButton();
            }
        });
    }

    /**
     * Must be called before setRecording, which reads edit mode and sort order from the adapter.
     */
    public void setAdapter(RecordingListAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Every view is set on each call, including clearing the artwork and resetting the checkbox
     * from the recording's mark. A reused row therefore keeps nothing from the recording it showed
     * before.
     */
    public void setRecording(Recording recording) {
		this.recording = recording;
		// The header uses getStartTimeUtcSec, while the row's time range uses the recording start
		// and end. Whether the header shows at all is set separately through setShowSectionHeader.
		sectionHeader.setUtcSec(recording.getStartTimeUtcSec());
		title.setText(recording.getTitle());

        RecordingViewBinder.bindRecordingText(getContext(), recording, description, episodeDetails);

        // Rows use the hour-minute format. In edit mode sorted by NAME they use the longer format
        // resource that adds the day and date.
        int recordingDateFormat = R.string.timeFormat_hourMinuteAmPm;
        if (adapter.isEditMode() && adapter.getSortOrder() == RecordingListAdapter.SortOrder.NAME) {
            recordingDateFormat = R.string.timeFormat_dayOfWeekMonthDayOfMonthHourMinuteAmPm;
        }
		recordingDate.setTimeFormat(new SimpleDateFormat(getResources().getString(recordingDateFormat)));
		recordingDate.setUtcSecRange(recording.getRecStartTimeUtcSec(), recording.getRecEndTimeUtcSec());

		showCard.setImageDrawable(null);
		showCard.setUrl(ImageSize.buildImageUrl(recording.getRecordingShowArtUri(), ImageSize.forView(showCard)));
		// A conflict always tints the background, but the instructions text shows only outside
		// edit mode.
		conflictInstructions.setVisibility(recording.isInConflict() && !adapter.isEditMode() ? View.VISIBLE : View.GONE);
		background.setBackgroundColor(getResources().getColor(recording.isInConflict() ? R.color.recordingConflictBody : android.R.color.transparent));
		Rdvr2NetworkAttribution.setChannelInNetworkAttributionView(recording.getChannelNumber(),  this, R.id.networkAttribution);
        deleteCheckBox.setState(recording.isMarkedForDelete() ? DeleteCheckBox.State.DELETE : DeleteCheckBox.State.KEEP);
        deleteCheckBox.setVisibility(adapter.isEditMode() ? View.VISIBLE : View.GONE);
    }

    public Recording getRecording() {
        return recording;
    }

    public void setShowSectionHeader(boolean visible) {
		sectionHeader.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setScheduledFragment(ScheduledRecFragment scheduledFragment) {
		this.scheduledFragment = scheduledFragment;
	}
	
	public ScheduledRecFragment getScheduledFragment () {
		return this.scheduledFragment;
	}
	
}
