/*
 * Adapts a series RecordingList to rows, working on a new RecordingList built from the given one.
 * setRecordings clears that list's moved-in-series-priority flags before redrawing, and
 * getRecordings returns it rather than the caller's list. Edit mode redraws only when the value
 * changes.
 */
package com.braranex.android.ui.rdvr2;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.BHTV.R;
import com.braranex.android.service.rdvr2.model.RecordingList;

public class SeriesRecAdapter extends BaseAdapter {
	private RecordingList recordings = new RecordingList();
    private boolean editMode;
    private SeriesRecordingsFragment fragment;

	public SeriesRecAdapter(SeriesRecordingsFragment fragment) {
        super();
        this.fragment = fragment;

	}

	public boolean isEditMode() {
		return editMode;
	}

	public void setEditMode(boolean b) {
		if (b != editMode) {
			editMode = b;
			notifyDataSetChanged();
		}
	}

	public void setRecordings(RecordingList recordings) {
		// be sure to make a copy
		this.recordings = new RecordingList(recordings);
		this.recordings.clearMovedInSeriesPriority();
		notifyDataSetChanged();
	}

    @Override
	public int getCount() {
		return recordings.size();
	}

    @Override
	public Object getItem(int position) {
		return recordings.get(position);
	}

    @Override
	public long getItemId(int position) {
		// Ids follow object identity, so one Recording instance keeps its id.
		return System.identityHashCode(recordings.get(position));
	}

    @Override
	public View getView(int position, View v, ViewGroup parent) {
		// Reuses the recycled view only if it is a SeriesRecRow; anything else is replaced by a
		// fresh inflate.
		SeriesRecRow row = (v instanceof SeriesRecRow) ? (SeriesRecRow) v
				: null;
		if (row == null) {
			row = (SeriesRecRow) View.inflate(fragment.getActivity(),
					R.layout.rdvr2_series_row, null);
		}

		row.setAdapater(this);
		row.setSeriesRecording(recordings.get(position));

		return row;
	}

	public RecordingList getRecordings() {
		return recordings;
	}

}
