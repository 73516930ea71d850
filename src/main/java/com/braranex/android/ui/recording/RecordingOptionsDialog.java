/*
 * Fills the recording options dialog with option spinners and episode/series tabs, and turns the
 * user's choices into edits of editedRecording. setupViews builds these views on top of the base
 * layout, seeds each spinner from originalRecording, and attaches this object as the listener.
 * Selections and button clicks then update editedRecording and re-evaluate hasChanges to enable or
 * disable confirm. applyEpisodeMode switches the visible option rows and the cancel button between
 * single-episode and series mode, and the confirm and cancel buttons hand off to the base class's
 * request methods.
 */
package com.braranex.android.ui.recording;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.BHTV.R;
import com.braranex.android.service.BroadcastShowKey;
import com.braranex.android.service.analytics.Analytics;
import com.braranex.android.service.channels.TvChannel;
import com.braranex.android.service.episode.EpisodeDetails;
import com.braranex.android.service.rdvr2.model.Recording;
import com.braranex.android.ui.utils.DeviceUtils;
import com.braranex.android.ui.utils.SpinnerUtils;
import com.braranex.android.ui.utils.TimeTextView;

public class RecordingOptionsDialog extends BaseRecordingDialog implements View.OnClickListener, AdapterView.OnItemSelectedListener
{
    private Spinner startSpinner, stopSpinner, keepUntilSpinner, recordSpinner, airtimeSpinner, saveSpinner;

    public RecordingOptionsDialog(Context context, EpisodeDetails details, Recording recording,
                                  BroadcastShowKey broadcastShowKey, TvChannel channel, Dialog dialog,
                                  RecordingChangeListener listener, boolean hideTabs, String sourceTag)
    {
        super(context, details, recording, broadcastShowKey, channel, dialog, listener, hideTabs, sourceTag);
    }

    @Override
    public void setupViews()
    {
        // The base call must come first, because it sets the layout and finds the buttons used
        // below.
        super.setupViews();

        // For a non-series episode the tabs are hidden and the recording is forced to a single
        // episode.
        RelativeLayout tabsLayout = (RelativeLayout) dialog.findViewById(R.id.tabsLayout);
        if (!episodeDetails.isSeriesEpisode())
        {
            tabsLayout.setVisibility(View.GONE);
            editedRecording.setRecordSeries(false);
            episodeSelected = true;
        }
        else
        {
            editedRecording.setRecordSeries(originalRecording.isRecordSeries());
            episodeButton.setSelected(!originalRecording.isRecordSeries());
            seriesButton.setSelected(originalRecording.isRecordSeries());
            // A mode chosen earlier is kept when the views are rebuilt; only the first setup
            // derives it from whether the saved recording is a series.
            if (episodeSelected == null)
            {
                episodeSelected = !originalRecording.isRecordSeries();
            }
        }

        // hideTabs hides the tabs for series episodes too, leaving the mode as chosen above.
        if (hideTabs)
        {
            tabsLayout.setVisibility(View.GONE);
        }

        final TextView programNameRecOption = (TextView) dialog.findViewById(R.id.programNameRecOption);
        final TimeTextView airtimeRecOption = (TimeTextView) dialog.findViewById(R.id.airtimeRecOption);
        final TextView channelRecOption = (TextView) dialog.findViewById(R.id.channelRecOption);
        final TextView callSignRecOption = (TextView) dialog.findViewById(R.id.callSignRecOption);


        programNameRecOption.setText(episodeDetails.getTitle());
        channelRecOption.setText(channel.getChannelIdWithLeadingZeros(4));
        callSignRecOption.setText(channel.getCallSign());
        airtimeRecOption.setUtcSec(episodeDetails.getGmTimeSec());

        startSpinner = createSpinner(R.id.startSpinner, R.array.start_time_array);
        stopSpinner = createSpinner(R.id.stopSpinner, R.array.stop_time_array);
        keepUntilSpinner = createSpinner(R.id.keepUntilSpinner, R.array.keep_until_array);
        recordSpinner = createSpinner(R.id.recordSpinner, R.array.record_array);
        airtimeSpinner = createSpinner(R.id.airtimeSpinner, R.array.airtime_array);
        saveSpinner = createSpinner(R.id.saveSpinner, R.array.save_atmost_array);

        // Spinner positions are enum ordinals, so each array resource's item order must match its
        // enum. A saved offset is mapped to its enum value, that value's ordinal selects the item,
        // and onItemSelected maps back with forOrdinal.
        startSpinner.setSelection(Recording.StartTimeAdjustment.forOffset(originalRecording.getStartAdjustMinutes()).ordinal());
        stopSpinner.setSelection(Recording.StopTimeAdjustment.forOffset(originalRecording.getStopAdjustMinutes()).ordinal());
        // Keep-until position 0 means delete when space is needed; for the record and airtime
        // spinners, position 1 turns the only-new or only-this-airtime restriction on.
        keepUntilSpinner.setSelection(originalRecording.isDeleteWhenSpaceIsNeeded() ? 0 : 1);
        saveSpinner.setSelection(Recording.EpisodeCountOption.forCount(originalRecording.getNumEpisodesToKeep()).ordinal());
        recordSpinner.setSelection(originalRecording.isRecordOnlyNewEpisodes() ? 1 : 0);
        airtimeSpinner.setSelection(originalRecording.isRecordOnlyAtThisAirtime() ? 1 : 0);

        // Listeners are attached after the initial selections. applyEpisodeMode runs last because
        // it needs the spinners and buttons found above.
        SpinnerUtils.setItemSelectedListeners(this, startSpinner, stopSpinner, keepUntilSpinner, recordSpinner,
                airtimeSpinner, saveSpinner);

        DeviceUtils.setClickListeners(this, cancelButton, confirmButton, episodeButton, seriesButton);

        applyEpisodeMode(episodeSelected);
    }

    /**
     * Looks up the spinner in the current layout and gives it a fresh adapter over the string
     * array, with one item layout for both the closed view and the drop-down.
     */
    private Spinner createSpinner(int viewId, int arrayResourceId)
    {
        final Spinner spinner = (Spinner) dialog.findViewById(viewId);
        final ArrayAdapter<CharSequence> startAdapter = ArrayAdapter.createFromResource(context, arrayResourceId, R.layout.simple_back_spinner_dropdown_item);
        startAdapter.setDropDownViewResource(R.layout.simple_back_spinner_dropdown_item);
        spinner.setAdapter(startAdapter);
        return spinner;
    }

    /**
     * Sets the cancel and confirm buttons for the current mode. A new recording hides cancel and
     * labels confirm as record. An existing series kept as a series offers cancel-series, episode
     * mode offers cancel-episode, and an episode recording switched to series hides cancel. The
     * label set here is what cancelRecording reads to decide between a single cancel and a series
     * cancel.
     */
    private void updateCancelButton()
    {
        if (isNewRecording)
        {
            cancelButton.setText(R.string.RecordingOptionsExit);
            cancelButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            cancelButton.setVisibility(View.GONE);
            confirmButton.setText(context.getResources().getString(R.string.record));
            confirmButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.button_icon_record_gray, 0);
        }
        else if (editedRecording.isRecordSeries() && originalRecording.isRecordSeries())
        {
            cancelButton.setText(R.string.RecordingOptionsCancelSeries);
            cancelButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.button_icon_series_red, 0);
        }
        else if (!editedRecording.isRecordSeries())
        {
            cancelButton.setText(R.string.RecordingOptionsCancelEpisode);
            cancelButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.button_icon_record_red, 0);
            cancelButton.setVisibility(View.VISIBLE);
        }
        else
        {
            cancelButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        // Each spinner writes one field of editedRecording, mapping the position back through the
        // same enum or fixed position rule used to seed that spinner.
        if (parent == startSpinner)
        {
            editedRecording.setStartAdjustMinutes(Recording.StartTimeAdjustment.forOrdinal(position).getOffset());
        }
        else if (parent == stopSpinner)
        {
            editedRecording.setStopAdjustMinutes(Recording.StopTimeAdjustment.forOrdinal(position).getOffset());
        }
        else if (parent == keepUntilSpinner)
        {
            editedRecording.setDeleteWhenSpaceIsNeeded(position == 0);
        }
        else if (parent == recordSpinner)
        {
            editedRecording.setRecordOnlyNewEpisodes(position == 1);
        }
        else if (parent == airtimeSpinner)
        {
            editedRecording.setRecordOnlyAtThisAirtime(position == 1);
        }
        else if (parent == saveSpinner)
        {
            editedRecording.setNumEpisodesToKeep(Recording.EpisodeCountOption.forOrdinal(position).getCount());
        }

        // Confirm is re-evaluated after every selection, so it tracks whether editedRecording
        // still differs from the saved recording.
        if (hasChanges())
        {
            confirmButton.setEnabled(true);
        }
        else
        {
            confirmButton.setEnabled(false);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {
    }

    @Override
    public void onClick(View clickedView)
    {

        if (clickedView == cancelButton)
        {
            // A new recording has nothing to cancel, so cancel just closes the dialog; the return
            // skips the confirm refresh below.
            if (isNewRecording)
            {
                dialog.dismiss();
                return;
            }
            else
            {
                confirmCancel();
            }

        }
        else if (clickedView == confirmButton)
        {
            // Existing recordings are updated and new ones scheduled; analytics is told which,
            // after the request has been started.
            if (!isNewRecording)
            {
                updateRecording();
            }
            else
            {
                scheduleRecording();
            }
            Analytics.holder.get().getDvrEventTracker()
                    .recordingDetails(isNewRecording, editedRecording);
        }
        else if (clickedView == seriesButton)
        {
            // The tab buttons only flip the mode; applyEpisodeMode then sets the series flag on
            // editedRecording and the visible rows.
            episodeSelected = false;
            applyEpisodeMode(episodeSelected);
        }
        else if (clickedView == episodeButton)
        {
            episodeSelected = true;
            applyEpisodeMode(episodeSelected);
        }

        if (hasChanges())
        {
            confirmButton.setEnabled(true);
        }
        else
        {
            confirmButton.setEnabled(false);
        }
    }

    /**
     * Episode mode shows only keep-until, and hides the start adjustment when the episode is
     * already in progress. Series mode hides keep-until and shows the record, save-at-most and
     * airtime rows along with the start adjustment. Either way, it sets the series flag on
     * editedRecording and then refreshes the cancel button, which depends on that flag.
     */
    private void applyEpisodeMode(boolean episodeMode)
    {
        final TextView startTextView = (TextView) dialog.findViewById(R.id.startTime);

        if (episodeMode)
        {
            seriesButton.setSelected(false);
            episodeButton.setSelected(true);

            showView(R.id.keepUntilLayout);
            hideView(R.id.recordLayout);
            hideView(R.id.saveAtMostLayout);
            hideView(R.id.airtimeLayout);

            startSpinner.setVisibility(episodeDetails.isInProgress() ? View.GONE : View.VISIBLE);
            startTextView.setVisibility(episodeDetails.isInProgress() ? View.GONE : View.VISIBLE);
            editedRecording.setRecordSeries(false);
            updateCancelButton();
        }
        else
        {
            seriesButton.setSelected(true);
            episodeButton.setSelected(false);

            hideView(R.id.keepUntilLayout);
            showView(R.id.recordLayout);
            showView(R.id.saveAtMostLayout);
            showView(R.id.airtimeLayout);

            startSpinner.setVisibility(View.VISIBLE);
            startTextView.setVisibility(View.VISIBLE);
            editedRecording.setRecordSeries(true);
            updateCancelButton();
        }
    }

    /**
     * Both helpers look the view up in the dialog's current layout on every call.
     */
    private void hideView(int viewId)
    {
        dialog.findViewById(viewId).setVisibility(View.GONE);

    }

    private void showView(int viewId)
    {
        dialog.findViewById(viewId).setVisibility(View.VISIBLE);
    }


}
