/*
 * Shows one recording in a recording-conflict list and lets the user choose to keep or delete it.
 * After inflation the row wires its keep/delete checkbox so that each state change recolours the
 * row and reports the new choice to the ConflictActivity. Taps anywhere on the row are forwarded
 * to the checkbox. setRecording fills the text, date, artwork and channel views, and
 * setConflictResolved hides the checkbox and stops row taps.
 */
package com.braranex.android.ui.rdvr2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.BHTV.R;
import com.braranex.android.service.rdvr2.model.Recording;
import com.braranex.android.ui.utils.ImageSize;
import com.braranex.android.ui.utils.KeepDeleteCheckBox;
import com.braranex.android.ui.utils.TimeTextView;
import com.braranex.android.ui.utils.UrlImageView;

public class ConflictElement extends LinearLayout {
	
	private static final String TAG = "ConflictElement";
	
	private TextView title;
	private TextView description;
    private TextView episodeDetails;
	private UrlImageView showCard;
	private TimeTextView recordingDate;
	private KeepDeleteCheckBox keepMeCheckBox;
	/**
	 * Must be set before the user can change the checkbox, because the state listener calls it
	 * with no null check.
	 */
	private ConflictActivity conflictActivity;
	private Recording recording;
	
	public ConflictElement(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ConflictElement(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ConflictElement(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate () {
		super.onFinishInflate();
		title = (TextView) findViewById(R.id.title);
		description = (TextView) findViewById(R.id.description);
		showCard = (UrlImageView) findViewById(R.id.showCard);
		recordingDate = (TimeTextView) findViewById(R.id.recordingDate);
		keepMeCheckBox = (KeepDeleteCheckBox) findViewById(R.id.keepMeCheckBox);
        episodeDetails = (TextView) findViewById(R.id.episodeDetails);
        // A KEEP state reports true to the activity, and any other state reports false.
        keepMeCheckBox.setListener(new KeepDeleteCheckBox.StateChangeListener() {
            @Override
            public void onStateChanged(KeepDeleteCheckBox view, KeepDeleteCheckBox.KeepDeleteState state) {
                updateBackgroundColor();
                conflictActivity.onKeepMeChanged(ConflictElement.this, state == KeepDeleteCheckBox.KeepDeleteState.KEEP);
            }
        });

		// The whole row acts as a larger hit area for the checkbox.
		OnClickListener onClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				keepMeCheckBox.performClick();
			}
		};
		setOnClickListener(onClickListener);
	}

	/**
	 * Kept rows are transparent, and rows marked for deletion get the conflict colour.
	 */
	private void updateBackgroundColor() {
		setBackgroundColor(getResources().getColor(keepMeCheckBox.isInKeepState() ? android.R.color.transparent : R.color.recordingConflictBody));
	}

	public void setConflictActivity(ConflictActivity conflictActivity) {
		this.conflictActivity = conflictActivity;
	}

	/**
	 * Needs onFinishInflate to have run first. It returns this so calls can be chained after
	 * construction.
	 */
	public ConflictElement setRecording(Recording recording) {
		this.recording = recording;
		title.setText(recording.getTitle());
        RecordingViewBinder.bindRecordingText(getContext(), recording, description, episodeDetails);
        recordingDate.setUtcSec(recording.getRecStartTimeUtcSec());
		showCard.setUrl(ImageSize.buildImageUrl(recording.getRecordingShowArtUri(), ImageSize.forView(showCard)));
		updateBackgroundColor();
		Rdvr2NetworkAttribution.setChannelInNetworkAttributionView(recording.getChannelNumber(), this, R.id.networkAttribution);
		return this;
	}

	public Recording getRecording() {
		return recording;
	}
	
	public boolean getKeepMe() {
		return keepMeCheckBox.isInKeepState();
	}

	/**
	 * Recolours the row itself right after setting the checkbox state.
	 */
	public void setKeepMe(boolean value) {
		keepMeCheckBox.setState(value ? KeepDeleteCheckBox.KeepDeleteState.KEEP : KeepDeleteCheckBox.KeepDeleteState.DELETE);
		updateBackgroundColor();
	}

	/**
	 * INVISIBLE keeps the checkbox's space so the row layout does not shift. Clearing the click
	 * listener stops row taps from reaching the checkbox.
	 */
	public void setConflictResolved() {
		keepMeCheckBox.setVisibility(View.INVISIBLE);
		setOnClickListener(null);
	}
}
