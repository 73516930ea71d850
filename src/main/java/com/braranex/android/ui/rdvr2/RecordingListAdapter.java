/*
 * Adapts a RecordingList to list rows through a display-ordered copy that getCount, getItem and
 * getView all read. setRecordings, setEditMode and applySort rebuild that copy from the source
 * list, sort it by title in NAME order and notify the list. DATE order keeps the source order and
 * asks rows for a day header.
 */
package com.braranex.android.ui.rdvr2;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.BHTV.R;
import com.braranex.android.service.rdvr2.model.Recording;
import com.braranex.android.service.rdvr2.model.RecordingList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/*
 * This class is used for loading and displaying list of rdvr scheduled recordings
 */
public class RecordingListAdapter extends BaseAdapter {

	public static enum SortOrder {
		NAME, DATE
	}

	/**
	 * Source list as last given to setRecordings; a null argument leaves the previous list in
	 * place.
	 */
	private RecordingList recordings = new RecordingList();

	// recordings in display order
	private ArrayList<Recording> sortedRecordings = new ArrayList<Recording>();

    private boolean editMode;
    private SortOrder sortOrder = SortOrder.DATE;
    private  ScheduledRecFragment fragment;

	public RecordingListAdapter(ScheduledRecFragment fragment) {
        super();
        this.fragment = fragment;
	}

	/*
	 * Reset the adapter with new set of recording
	 */
	public void setRecordings(RecordingList recordings) {
		if (recordings != null) {
			this.recordings = recordings;
			applySort(); // sort and refresh view
		}
	}

    @Override
	public int getCount() {
		return sortedRecordings.size();
	}

    @Override
	public Object getItem(int position) {
		return sortedRecordings.get(position);
	}

    @Override
	public long getItemId(int position) {
		// Ids follow object identity, so one Recording instance keeps its id across re-sorts.
		return System.identityHashCode(sortedRecordings.get(position));
	}

	public RecordingList getRecordings() {
		return recordings;
	}

    @Override
	public View getView(int position, View v, ViewGroup parent) {
		Recording recording = sortedRecordings.get(position);
		// Assumes any recycled view came from this adapter as a ScheduledRecRow; a null view is
		// inflated fresh.
		ScheduledRecRow row = (ScheduledRecRow) v;
		if (row == null) {
			row = (ScheduledRecRow) View.inflate(fragment.getActivity(),
					R.layout.rdvr2_scheduled_row, null);
		}
		
		row.setAdapter(this);
		row.setRecording(recording);
        row.setScheduledFragment(fragment);

		// Header only in DATE order, on row 0 or when the start day differs from the recording
		// before it in the source list.
		row.setShowSectionHeader(
                sortOrder == SortOrder.DATE &&
                        (
                            position == 0 ||
                            !recording.startsOnSameDayAs(recordings.get(position - 1))
                        )
        );

		row.setId(position);

		return row;
	}

	// re-sort the recordings after the list changes
	public void applySort() {
		sortedRecordings.clear();

        for (Recording recording : recordings) {
			sortedRecordings.add(recording);
		}

		if ( sortOrder == SortOrder.NAME) {
			// we need to sort it
			Collections.sort(sortedRecordings, new Comparator() {
                 public int compare(Object o1, Object o2) {
                    return compareByTitle((Recording)o1, (Recording)o2);
                }

                public int compareByTitle(Recording r1, Recording r2) {
                    String t1 = stripArticle(r1.getTitle().toLowerCase());
                    String t2 = stripArticle(r2.getTitle().toLowerCase());

                    return t1.compareTo(t2);
                }
            });

		}
		
		this.notifyDataSetChanged();
	}
	
	/**
	 * Strips at most one leading article from an already lowercased title: "the office" becomes
	 * "office" and "an hour" becomes "hour"; the trailing space leaves "avatar" intact.
	 */
	private String stripArticle(String str) {
		String articles[] = new String[] { "the ", "an ", "a "  };
		for (int i = 0; i < articles.length; i++) {
			String article = articles[i];
			if (str.startsWith(article)) {
				str = str.substring(article.length());
				return str;
 			}
		}
		
		return str;
	}

    /**
     * Re-runs applySort so rows redraw in the new mode.
     */
    public void setEditMode(boolean b) {
        editMode = b;
        applySort();
    }

	public boolean isEditMode() {
		return editMode;
	}

	/**
	 * Stores the order only; applySort must follow before rows change order.
	 */
	public void setSortOrder(SortOrder sortOrder)
	{
		this.sortOrder = sortOrder;
	}

	public SortOrder getSortOrder() {
		return sortOrder;
	}

    public void refreshCancelButton()
    {
        fragment.updateCancelButton();
    }

}
