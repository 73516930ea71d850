/*
 * Shared base for the recording options dialog: it keeps the recording as loaded plus an edited
 * copy, fills the common part of the layout, and sends schedule, update and cancel requests. A
 * subclass builds its controls in setupViews, edits editedRecording, and uses hasChanges to enable
 * the confirm button; its confirm and cancel paths call scheduleRecording, updateRecording or
 * confirmCancel. Each request shows a progress dialog, and its task's deliverResult closes it. The
 * result then either shows an error dialog through the context as a DialogHandler, opens
 * ConflictActivity on conflicts, or notifies the listener and shows a toast.
 */
package com.braranex.android.ui.recording;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.BHTV.R;
import com.braranex.android.service.BroadcastShowKey;
import com.braranex.android.service.analytics.Analytics;
import com.braranex.android.service.analytics.AnalyticsEnums;
import com.braranex.android.service.channels.TvChannel;
import com.braranex.android.service.episode.EpisodeDetails;
import com.braranex.android.service.rdvr2.model.ConflictResponse;
import com.braranex.android.service.rdvr2.model.RdvrResponse;
import com.braranex.android.service.rdvr2.model.Recording;
import com.braranex.android.service.rdvr2.task.ConflictTask;
import com.braranex.android.service.rdvr2.task.RecordingPairConflictTask;
import com.braranex.android.service.rdvr2.task.SingleRecordingTask;
import com.braranex.android.ui.base.DialogHandler;
import com.braranex.android.ui.dialogs.AlertDialogBuilder;
import com.braranex.android.ui.dialogs.ConfirmAlertDialog;
import com.braranex.android.ui.rdvr2.ConflictActivity;
import com.braranex.android.ui.utils.ImageSize;
import com.braranex.android.ui.utils.ProgressDialogHelper;
import com.braranex.android.ui.utils.UrlImageView;
import com.braranex.android.util.AppLog;

public abstract class BaseRecordingDialog
{
    /**
     * The recording as passed in, or the newly built one. It is the baseline for hasChanges and
     * what the update and cancel requests send.
     */
    protected Recording originalRecording;
    /**
     * Holds the user's edits: for an existing recording it is a separate copy, for a new one the
     * same object as originalRecording.
     */
    protected Recording editedRecording;
    protected final Dialog dialog;
    protected Context context;
    /**
     * True when no recording was passed in, so confirming schedules instead of updating.
     */
    protected Boolean isNewRecording;

    protected EpisodeDetails episodeDetails;
    protected TvChannel channel;
    protected Button seriesButton, episodeButton, confirmButton, cancelButton;
    protected RecordingChangeListener listener;
    protected boolean hideTabs;
    private String sourceTag;

    /**
     * Null until the subclass picks a mode, then true for a single episode and false for the
     * series.
     */
    protected Boolean episodeSelected = null;
    /**
     * Set by each request method and dismissed by the matching task result.
     */
    protected ProgressDialogHelper progressDialog;

    final int initialCodeA = 1;
    final int initialCodeB = 1;

    BaseRecordingDialog(Context context, EpisodeDetails details, Recording recording,
                        BroadcastShowKey broadcastShowKey, TvChannel channel, Dialog dialog, RecordingChangeListener listener,
                        boolean hideTabs, String sourceTag)
    {
        // A recording without a channel gets one built from the recording, so the logo and channel
        // fields can still be filled.
        if (channel == null && recording != null)
        {
            channel = new TvChannel(recording);
        }

        this.dialog = dialog;
        this.context = context;
        this.episodeDetails = details;
        this.channel = channel;
        this.listener = listener;
        this.hideTabs = hideTabs;
        this.sourceTag = sourceTag;

        if (recording != null)
        {
            originalRecording = recording;
            // Edits go into a copy, so originalRecording keeps the saved values that hasChanges
            // compares against.
            editedRecording = new Recording(recording);
            editedRecording.setSchedulingPending(true);
            isNewRecording = false;
        }
        else
        {
            // With no recording, a new one is built from the episode, the show key and the
            // channel. Sharing one object makes hasChanges report a change, so a new recording can
            // be confirmed at once.
            originalRecording = new Recording(details, broadcastShowKey, channel);
            originalRecording.setSchedulingPending(true);
            editedRecording = originalRecording;
            isNewRecording = true;
        }
    }

    /**
     * Puts the options into the dialog passed in, which replaces its content, and shows it if it
     * is not already showing.
     */
    public void show()
    {
        setupViews();
        if (!dialog.isShowing())
        {
            dialog.show();
        }
    }

    /**
     * Replaces the dialog's content with a fresh layout each time, so every view reference here is
     * looked up again. Subclasses must call this before touching the buttons.
     */
    protected void setupViews()
    {
        Analytics.holder.get().getDvrEventTracker().viewShown(AnalyticsEnums.ViewName.recordingDetails,
                AnalyticsEnums.PresentationType.modalPopup, AnalyticsEnums.DisplayType.plain);

        dialog.setContentView(R.layout.recording_dialog);


        seriesButton = (Button) dialog.findViewById(R.id.seriesButton);
        episodeButton = (Button) dialog.findViewById(R.id.episodeButton);
        confirmButton = (Button) dialog.findViewById(R.id.confirmButton);
        cancelButton = (Button) dialog.findViewById(R.id.cancelButton);

        if (hasChanges())
        {
            confirmButton.setEnabled(true);
        }
        else
        {
            confirmButton.setEnabled(false);
        }

        // For a movie, the cancel button starts out with the cancel-recording label, which
        // cancelRecording reads as a single-recording cancel.
        if (episodeDetails != null && episodeDetails.getDetails() != null && episodeDetails.getDetails().getMovie())
        {
            cancelButton.setText(R.string.RecordingOptionsCancelRecording);
        }


        UrlImageView channelLogo = (UrlImageView) dialog.findViewById(R.id.channelLogoRecOption);
        if (channel != null)
        {
            channelLogo.setUrl(ImageSize.buildImageUrl(channel.getLogoUrl(), ImageSize.forView(channelLogo)));
        }
    }

    /**
     * Returns true only when the progress dialog was dismissed without throwing. The task
     * callbacks act on the result only in that case, so when dismissing throws, no dialog, toast
     * or listener call follows.
     */
    protected boolean dismissProgress()
    {
        try
        {
            progressDialog.dismiss();
            return true;
        }
        catch (Throwable t)
        {
            // Failures while dismissing the progress dialog are ignored.
        }
        return false;
    }

    protected void scheduleRecording()
    {
        // The progress dialog is stored in the field so that deliverResult can close it through
        // dismissProgress.
        progressDialog = ProgressDialogHelper.createAndShow(context,
                "", "Scheduling recording...", true, -1);

        // The conflict task carries the edited recording; its outcome is handled only in
        // deliverResult below.
        new ConflictTask(editedRecording)
        {
            @Override
            protected void deliverResult(ConflictResponse result, Throwable ex, boolean cancelled)
            {
                AppLog.info("Recording", "done creating.  Cancelled= ", cancelled, " result= ", result);

                if (BaseRecordingDialog.this.dismissProgress())
                {
                    String dialogTitle = context.getString(R.string.scheduleRecordingErrorDialogTitle);
                    String dialogText = context.getString(R.string.scheduleRecordingErrorDialogText,
                            editedRecording.getTitle());

                    // A null result gets the generic scheduling error with the recording's title.
                    if (result == null)
                    {
                        ((DialogHandler) context).showDialog(
                                new AlertDialogBuilder(context)
                                        .setTitle(dialogTitle)
                                        .setMessage(dialogText)

                        );
                    }
                    else if (!result.isSuccess() && result.hasConflicts())
                    {
                        // A failed response that lists conflicts hands the recording and its
                        // conflicts to ConflictActivity instead of showing an error; the context
                        // must be an Activity here.
                        ConflictActivity.start((Activity) context, editedRecording, result.getConflicts(), sourceTag);
                    }
                    else if (!result.isSuccess())
                    {
                        // Response codes 439 and 474 swap in their own title and text; any other
                        // failure keeps the generic scheduling error.
                        if (result.getResponseCode() == 439)
                        {
                            dialogTitle = context.getString(R.string.alreadyScheduledErrorDialogTitle);
                            dialogText = context.getString(R.string.alreadyScheduledErrorDialogText,
                                    editedRecording.getTitle());
                        }
                        else if (result.getResponseCode() == 474)
                        {
                            dialogTitle = context.getString(R.string.NetworkNotAuthorized);
                            dialogText = context.getString(R.string.notAuthorizedErrorDialogText);
                        }

                        ((DialogHandler) context).showDialog(
                                new AlertDialogBuilder(context)
                                        .setTitle(dialogTitle)
                                        .setMessage(dialogText)

                        );
                    }
                    else
                    {

                        // On success, the listener, if any, is told before the toast is shown.
                        if (listener != null)
                        {
                            listener.onRecordingChanged();
                        }
                        Toast.makeText(context, editedRecording.getTitle() + " was scheduled to record", Toast.LENGTH_LONG)
                                .show();
                    }
                }
            }

        };

        // The options dialog closes right after the request is issued, without waiting for the
        // result; the progress dialog stays up until deliverResult.
        dialog.dismiss();
    }

    protected void updateRecording()
    {
        progressDialog = ProgressDialogHelper.createAndShow(context,
                "",
                context.getString(R.string.updating),
                true,
                -1);

        // Sends both the saved and the edited recording. Results are handled as in scheduling,
        // except that every failure without conflicts gets the same update error.
        new RecordingPairConflictTask(originalRecording, editedRecording)
        {

            @Override
            protected void deliverResult(ConflictResponse result, Throwable ex, boolean cancelled)
            {
                AppLog.info("Recording", "done updating.  Cancelled= ", cancelled + " result= ", result);

                if (BaseRecordingDialog.this.dismissProgress())
                {
                    if (result == null)
                    {
                        ((DialogHandler) context).showDialog(
                                new AlertDialogBuilder(context)
                                        .setTitle(R.string.updateRecordingErrorDialogTitle)
                                        .setFormattedMessage(R.string.updateRecordingErrorDialogText,
                                                editedRecording.getTitle())
                        );
                    }
                    else if (!result.isSuccess() && result.hasConflicts())
                    {
                        ConflictActivity.start((Activity) context, editedRecording, result.getConflicts(), sourceTag);
                    }
                    else if (!result.isSuccess())
                    {
                        ((DialogHandler) context).showDialog(
                                new AlertDialogBuilder(context)
                                        .setTitle(R.string.updateRecordingErrorDialogTitle)
                                        .setFormattedMessage(R.string.updateRecordingErrorDialogText,
                                                editedRecording.getTitle())
                        );
                    }
                    else
                    {

                        if (listener != null)
                        {
                            listener.onRecordingChanged();
                        }
                        Toast.makeText(context, editedRecording.getTitle() + " was updated", Toast.LENGTH_LONG)
                                .show();
                    }
                }
            }

        };

        // As in scheduleRecording, the options dialog closes before the result arrives.
        dialog.dismiss();
    }

    /**
     * Asks for confirmation with a message that matches the chosen mode. Episode mode names the
     * program and picks the episode or recording wording by whether the episode belongs to a
     * series; series mode uses one fixed series message. Only a positive answer runs
     * cancelRecording.
     */
    protected void confirmCancel()
    {
        final String programName;
        String message;

        // episodeSelected is unboxed here, so it must already have been set by setupViews.
        if (episodeSelected)
        {
            // The fallback name is used only when there is no edited recording.
            programName = editedRecording != null ? editedRecording.getTitle() : "this series";

            if (episodeDetails != null && episodeDetails.isSeriesEpisode())
            {
                message = context.getString(R.string.cancelEpisodeConfirmationDailogMessage, programName);
            }
            else
            {
                message = context.getString(R.string.cancelRecordingConfirmationDailogMessage, programName);
            }
        }
        else
        {
            message = context.getString(R.string.cancelSeriesRecordingConfirmationDialogMessage);
        }

        new ConfirmAlertDialog(context)
        {
            @Override
            public void onPositive()
            {
                cancelRecording();
                dialog.dismiss();
            }
        }
                .setTitle("Cancel Recording")
                .setMessage(message)
                .show();
    }

    /**
     * Chooses between cancelling one recording and the whole series from the cancel button's
     * current label, not from episodeSelected. A visible button labelled cancel-episode or
     * cancel-recording means a single cancel; anything else means a series cancel. The choice is
     * written into originalRecording and passed to the task, and originalRecording, not the edited
     * copy, is what the request sends.
     */
    private void cancelRecording()
    {
        String progressMessage;
        final boolean cancelingSeries;

        if (cancelButton.getVisibility() == View.VISIBLE &&
                (cancelButton.getText().equals(context.getResources().getString(R.string.RecordingOptionsCancelEpisode))
                        || cancelButton.getText().equals(context.getResources().getString(R.string.RecordingOptionsCancelRecording))))
        {

            progressMessage = context.getString(R.string.cancelingSingleRecording);
            originalRecording.setRecordSeries(false);
            cancelingSeries = false;
        }
        else
        {
            progressMessage = context.getString(R.string.cancelingSeriesRecording);
            originalRecording.setRecordSeries(true);
            cancelingSeries = true;
        }

        progressDialog = ProgressDialogHelper.createAndShow(context, "", progressMessage, true, -1);

        // The cancellation is reported to analytics before the request's result is known.
        Analytics.holder.get().getDvrEventTracker().recordingCancelled(originalRecording, AnalyticsEnums.CancelType.cancel);

        new SingleRecordingTask(originalRecording, cancelingSeries)
        {

            @Override
            protected void deliverResult(RdvrResponse result, Throwable ex, boolean cancelled)
            {
                AppLog.info("Recording", "done deleting.  Cancelled= ", cancelled, " result= ", result);

                if (BaseRecordingDialog.this.dismissProgress())
                {
                    String dialogTitle = context.getString(R.string.cancelRecordingErrorDialogTitle);
                    String dialogText = context.getString(R.string.cancelRecordingErrorDialogText,
                            editedRecording.getTitle());

                    if (result == null)
                    {
                        ((DialogHandler) context).showDialog(
                                new AlertDialogBuilder(context)
                                        .setTitle(dialogTitle)
                                        .setMessage(dialogText)

                        );
                    }
                    else if (!result.isSuccess())
                    {
                        // A 404 response gets the already-cancelled message; other failures get
                        // the generic cancel error.
                        if (result.getResponseCode() == 404)
                        {
                            ((DialogHandler) context).showDialog(
                                    new AlertDialogBuilder(context)
                                            .setTitle(R.string.alreadyCanceledErrorDialogTitle)
                                            .setFormattedMessage(R.string.alreadyCanceledErrorDialogText,
                                                    editedRecording.getTitle())
                            );
                        }
                        else
                        {
                            ((DialogHandler) context).showDialog(
                                    new AlertDialogBuilder(context)
                                            .setTitle(dialogTitle)
                                            .setMessage(dialogText)

                            );
                        }
                    }
                    else
                    {

                        if (listener != null)
                        {
                            listener.onRecordingChanged();
                        }
                        // The word series is added only for a series cancel; for a title News, the
                        // toast reads "News series  was canceled".
                        Toast.makeText(
                                context,
                                editedRecording.getTitle() + (cancelingSeries ? " series " : "") + " was canceled",
                                Toast.LENGTH_LONG).show();
                    }
                }
            }

        };
    }

    /**
     * Decides whether the confirm button should be enabled. It returns true when there is nothing
     * to compare (a new recording shares one object, or either side is null), when
     * Recording.equals reports a difference, or when one of the option checks below finds a
     * difference; otherwise it returns false.
     */
    protected boolean hasChanges()
    {
        if (editedRecording == originalRecording || originalRecording == null || editedRecording == null)
        {
            return true;
        }

        if (!originalRecording.equals(editedRecording))
            return true;

        // Switching from episode to series counts as a change, but switching a series back to
        // episode does not.
        if (originalRecording.isRecordSeries() != editedRecording.isRecordSeries() && !originalRecording.isRecordSeries())
            return true;

        if (originalRecording.getStartAdjustMinutes() != editedRecording.getStartAdjustMinutes())
            return true;

        if (originalRecording.getStopAdjustMinutes() != editedRecording.getStopAdjustMinutes())
            return true;

        if (originalRecording.isDeleteWhenSpaceIsNeeded() != editedRecording.isDeleteWhenSpaceIsNeeded())
            return true;

        if (originalRecording.isRecordOnlyNewEpisodes() != editedRecording.isRecordOnlyNewEpisodes())
            return true;

        if (originalRecording.isRecordOnlyAtThisAirtime() != editedRecording.isRecordOnlyAtThisAirtime())
            return true;

        if (originalRecording.getNumEpisodesToKeep() != editedRecording.getNumEpisodesToKeep())
            return true;

        // All compared fields match, so there is nothing to save.
        return false;
    }
}
