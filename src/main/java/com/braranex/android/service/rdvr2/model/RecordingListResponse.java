/*
 * Holds a parsed list of recordings and reshapes it. When JSON reading ends, finishedReading
 * replaces recordings with the series list if the payload carried one.
 * setRecordingWithSeriesRollup groups recordings that share a series id under one copied parent
 * recording whose episodes hold them, and keeps the others as they are.
 */
package com.braranex.android.service.rdvr2.model;

import com.braranex.android.util.GsonMappedWithPostProcessing;
import com.google.gson.annotations.SerializedName;

import java.util.Collections;

public class RecordingListResponse extends RdvrResponse implements GsonMappedWithPostProcessing {

	private boolean partialResponse;
	
	private RecordingList recordings = new RecordingList();
	
	/**
	 * Set only by JSON reading; finishedReading moves it into recordings and clears it.
	 */
	private RecordingList series = null;
	
	@SerializedName("lastStartTime")
	protected long lastStartTimeUtcSec = 0;

	public RecordingListResponse() {
		super();
	}

	/**
	 * Puts the recordings in a new list, so adding to or removing from one response's list does
	 * not change the other's; the Recording objects themselves are shared.
	 */
	public RecordingListResponse(RecordingListResponse response) {
		super(response);
		recordings = new RecordingList(response.getRecordings());
		lastStartTimeUtcSec = response.getLastStartTimeUtcSec();
	}

	public boolean isPartialResponse() {
		return partialResponse;
	}

	public void setPartialResponse(boolean partialResponse) {
		this.partialResponse = partialResponse;
	}

	@Override
	public void finishedReading() {
		if (series != null) {
			recordings = series;
			series = null;
		}
	}
	
	public RecordingList getRecordings() {
		return recordings;
	}

	
	public void reverseRecordingList() {
		Collections.reverse(recordings);
	}
	
	public RecordingListResponse setRecordings(RecordingList recordings) {
		this.recordings = recordings;
		return this;
	}

	public void setRecordingWithSeriesRollup() {

		RecordingList recordingsWithSeriesRollUp = new RecordingList();

		for (Recording recording : recordings) {
			if (recording.getSeriesTmsId() != "" && recording.getSeriesTmsId() != null && recording.getSeriesTmsId().length() > 0) {
				// Just see if we've seen this series already.  If so,
				// get it, otherwise create a new one and add it
				// to our return list.
				Recording seasonRecording = findSeriesInRecordingList(recording.getSeriesTmsId(), recordingsWithSeriesRollUp);
				// The first recording of a series creates the parent, copied from it, at the spot
				// where the series first appears, and later episodes join it. E.g. A1, B, A2, with
				// A1 and A2 sharing a series id, gives [parent A, B], and parent A holds A1 and
				// A2.
				if (seasonRecording == null) {
					seasonRecording = new Recording(recording);
					recordingsWithSeriesRollUp.add(seasonRecording);
				}
				// Add the episode recording to this season recording.
				seasonRecording.getEpisodes().add(recording);
				recording.setParent(seasonRecording);
			} else {
				recordingsWithSeriesRollUp.add(recording);
			}
		}
		recordings = recordingsWithSeriesRollUp;
	}

	/**
	 * Linear scan of the result built so far, so the rollup costs about n times m steps for n
	 * recordings and m result entries.
	 */
	private Recording findSeriesInRecordingList(String seriesTmsId, RecordingList recordingList) {
		for (Recording recording : recordingList) {
			if (recording.getSeriesTmsId() != null && recording.getSeriesTmsId().equals(seriesTmsId)) {
				return recording;
			}
		}
		return null;
	}

	public long getLastStartTimeUtcSec() {
		return lastStartTimeUtcSec;
	}
}
