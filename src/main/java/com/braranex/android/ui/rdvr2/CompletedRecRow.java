/*
 * Base row view for the completed-recordings list that owns the delete checkbox shared by every
 * row type. Inflation wires the checkbox, setAdapter supplies the list adapter, and setRecording
 * binds a recording and derives the checkbox state from it. The order matters: setAdapter must
 * come before setRecording, which reads the adapter's edit mode. A recording must be bound before
 * the checkbox is toggled, because the listener writes to it.
 */
package com.braranex.android.ui.rdvr2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.BHTV.R;
import com.braranex.android.service.rdvr2.model.Recording;
import com.braranex.android.ui.utils.HierarchicalCheckBox;

/**
 * Base class for completed recording rows (Shows/Episodes)
 */
public class CompletedRecRow extends LinearLayout {
    /**
     * Shared with subclasses, whose click handlers call back into the adapter and the bound
     * recording.
     */
    protected RecordingAdapter adapter;
    protected Recording recording;

    private HierarchicalCheckBox deleteCheckBox;

    public CompletedRecRow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CompletedRecRow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CompletedRecRow(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Every row layout using this class must contain a HierarchicalCheckBox with this id,
        // otherwise setListener below fails.
        deleteCheckBox = (HierarchicalCheckBox) findViewById(R.id.delete);
        deleteCheckBox.setListener(new HierarchicalCheckBox.StateChangeListener() {
            @Override
            public void onStateChanged(HierarchicalCheckBox cb, HierarchicalCheckBox.CheckState state) {
                // Only a full check marks the recording; a partial (SOME) state leaves it
                // unmarked.
                recording.setMarkedForDelete(state == HierarchicalCheckBox.CheckState.ALL);
                // Redraws the rows so each checkbox re-derives its state from the updated
                // recordings in setRecording.
                adapter.notifyDataSetChanged();
                adapter.refreshDeleteButton();
            }
        });
    }

    public void setAdapter(RecordingAdapter adapter) {
        this.adapter = adapter;
    }

    public void setRecording(Recording recording, boolean firstInSection) {
        this.recording = recording;

        // For example, a series with three episodes and one marked gives SOME, all three marked
        // gives ALL, and none marked stays NONE.
        HierarchicalCheckBox.CheckState checkState = HierarchicalCheckBox.CheckState.NONE;

        if (recording.hasEpisodes()) {
            if (recording.seriesHasAllEpisodesMarkedForDelete()) {
                checkState = HierarchicalCheckBox.CheckState.ALL;
            } else if (recording.seriesHasEpisodesMarkedForDelete()) {
                checkState = HierarchicalCheckBox.CheckState.SOME;
            }
        } else if (recording.isMarkedForDelete()) {
            checkState = HierarchicalCheckBox.CheckState.ALL;
        }

        deleteCheckBox.setState(checkState);
        // The state is set even while hidden, so it is already correct when edit mode shows the
        // checkbox.
        deleteCheckBox.setVisibility(adapter.isEditMode() ? View.VISIBLE : View.GONE);

        Rdvr2NetworkAttribution.setChannelInNetworkAttributionView(recording.getChannelNumber(), this,
                R.id.networkAttribution);
    }
}
