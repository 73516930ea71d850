package com.braranex.android.ui.rdvr2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.BHTV.R;
import com.braranex.android.service.analytics.Analytics;
import com.braranex.android.service.analytics.AnalyticsEnums;
import com.braranex.android.service.rdvr2.RecordingListType;
import com.braranex.android.service.rdvr2.RecordingManager;
import com.braranex.android.service.rdvr2.model.ConflictResolutionResponse;
import com.braranex.android.service.rdvr2.model.ConflictResponse;
import com.braranex.android.service.rdvr2.model.Recording;
import com.braranex.android.service.rdvr2.model.RecordingList;
import com.braranex.android.service.rdvr2.task.ConflictCheckTask;
import com.braranex.android.service.rdvr2.task.ConflictResolutionTask;
import com.braranex.android.ui.base.LoggedInActivity;
import com.braranex.android.ui.dialogs.AlertDialogBuilder;
import com.braranex.android.ui.dialogs.OkAlertDialog;
import com.braranex.android.ui.navigation.NavigationBarHelper;
import com.braranex.android.ui.utils.TimeTextView;
import com.braranex.android.util.AppLog;
import com.braranex.android.util.async.BackgroundTask;

import java.io.IOException;
import java.util.ArrayList;

/**
 * RemoteDVR Recording Conflict screen.
 *
 */
public class ConflictActivity extends LoggedInActivity {

    //===================
    // STATICS
    //===================

    // Latest recording that is in conflict
    private static Recording pendingRecording;

    // Conflicting recordings passed in when coming from scheduling
    private static RecordingList pendingRecordings;

    // Previous screen title
    private static String pendingTitle;

    /**
     * State is handed over through statics rather than Intent extras; onCreateHook reads and
     * clears the recording and list, so each start is consumed once.
     */
    public static void start(Activity from, Recording recording, RecordingList keepers, String listName) {
        pendingRecording = recording;
        pendingRecordings = keepers;
        pendingTitle = listName;

        Intent intent = new Intent(from, ConflictActivity.class);
        from.startActivity(intent);
    }

    //===================
    // FIELDS
    //===================

    // Navigation
    private NavigationBarHelper navigator;
    private Button backButton;
    private TimeTextView recordingListHeader;
    private ViewGroup recordingContainer;
    private Button doneButton;

    // Instructions
    private TextView instructions;

    // List of ConflictElements
    private ArrayList<ConflictElement> elements = new ArrayList<ConflictElement>();

    // Whether loading the conflicts failed, and whether the current conflict has been resolved
    private boolean loadFailed = false;
    private boolean resolved;

    // The current recording that is in conflict (we might be looking for the next conflict)
    private Recording conflictRecording;
    private int conflictIndex;

    // Is this conflict due to a manual scheduling of a recording?
    private boolean fromSchedule;

    //===================
    // STATES
    //===================

    private static enum ConflictState {
        GETTING_CONFLICTS,
        ERROR_GETTING_CONFLICTS_DONE,
        ERROR_GETTING_CONFLICTS_NEXT,
        PICKING_REC_TO_KEEP_NONE,
        PICKING_REC_TO_KEEP_SOME_MORE,
        PICKING_REC_TO_KEEP_ONE_MORE,
        READY_TO_CONFIRM,
        CONFIRMED_DONE,
        CONFIRMED_NEXT
    }

    /**
     * NOTE: if we are coming from scheduling a recording, conflictActivity is
     *   pre-loaded with the conflicts.
     *
     *   If not, we are loading the first conflict from the scheduled list and
     *   will proceed to conflicts from there, if any.
     */
    @Override
    protected void onCreateHook(Bundle savedInstanceState) {
        super.onCreateHook(savedInstanceState);

        setContentView(R.layout.rdvr2_conflict_activity);

        this.navigator = new NavigationBarHelper(this);
        this.recordingListHeader = (TimeTextView) findViewById(R.id.recordingListHeader);
        this.instructions = (TextView) findViewById(R.id.instructions);
        this.recordingContainer = (ViewGroup) findViewById(R.id.recordingContainer);
        this.doneButton = (Button) findViewById(R.id.doneButton);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleDoneClick();
            }
        });

        this.backButton = (Button) findViewById(R.id.phoneHeaderBackButton);
        // The back button exists only in some layouts, so both the title and the view are checked.
        if (null != pendingTitle && this.backButton != null) {
            this.backButton.setText(pendingTitle);
            this.navigator.setBackQuery(pendingTitle);
            this.backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v){
                    ConflictActivity.this.finish();
                }
            });
        }

        // Nothing to show when recreated after the pending recording was already consumed.
        if (pendingRecording == null) {
            finish();
            return;
        }

        // A non-null list means the caller already has the conflicts from scheduling; otherwise
        // they are fetched for the given recording.
        if (pendingRecordings != null) {
            fromSchedule = true;
            showConflicts(pendingRecording, pendingRecordings);
        } else {
            loadConflicts(pendingRecording);
        }

        // Cleared so a later launch does not reuse stale conflicts. pendingTitle is left set.
        pendingRecording = null;
        pendingRecordings = null;

        Analytics.holder.get().getDvrEventTracker()
                .viewShown(AnalyticsEnums.ViewName.conflict, AnalyticsEnums.PresentationType.page,
                        AnalyticsEnums.DisplayType.list);
    }

    /**
     * One button is used for several operations: confirm, resolve next conflict, done.
     */
    private void handleDoneClick() {
        // One button drives the flow; states without an action, such as while picking, do nothing.
        switch (currentState()) {
            case ERROR_GETTING_CONFLICTS_DONE:
                finish();
                break;
            case ERROR_GETTING_CONFLICTS_NEXT:
                loadConflicts(findNextConflict(conflictRecording));
                break;
            case READY_TO_CONFIRM:
                confirmResolution();
                break;
            case CONFIRMED_DONE:
                finish();
                break;
            case CONFIRMED_NEXT:
                loadConflicts(findNextConflict(conflictRecording));
                break;
            default:
                // Ignore...
                break;
        }
    }

    /**
     * Sends the kept and the cancelled recordings asynchronously via a ConflictResolutionTask.
     */
    private void resolveSelectedConflicts() {
        showProgressDialog("Resolving conflict...");

        RecordingList keepers = new RecordingList();
        RecordingList conflicts = new RecordingList();


        // From scheduling, the new recording is sent as a keeper only if kept, and every other
        // unkept recording is sent for cancellation.
        for (ConflictElement el : elements) {
            if (el.getKeepMe()) {
                // Only the recording that caused the conflict is sent as a keeper
                if (el.getRecording() == conflictRecording) {
                    keepers.add(el.getRecording());
                }
            } else {
                if (el.getRecording() != conflictRecording) {
                    conflicts.add(el.getRecording());
                }
            }
        }

        new ConflictResolutionTask(conflicts, keepers) {
            @Override
            protected void deliverResult(ConflictResolutionResponse response, Throwable e, boolean isFromCache) {
                AppLog.info("ConflictActivity", "conflictResolved() e=", e);
                dismissProgressDialogs();

                if (e != null) {
                    showDialog(new AlertDialogBuilder(ConflictActivity.this)
                            .setTitle(R.string.resolveConflictsErrorDialogTitle)
                            .setMessage(R.string.resolveConflictsErrorDialogText));
                } else if (!response.isSuccess()) {
                    // Check for a RescheduleResponse. If it has a conflict, try again...
                    if (response.getRescheduleResponse() != null) {
                        // A rejected resolution that reports fresh conflicts restarts the picker
                        // with them for the same new recording.
                        if (response.getRescheduleResponse().hasConflicts()) {
                            // Retry
                            showConflicts(conflictRecording, response.getRescheduleResponse().getConflicts());
                        } else {
                            // No conflicts reported
                            new OkAlertDialog(ConflictActivity.this) {
                                @Override
                                protected void onOk() {
                                    ConflictActivity.this.finish();
                                }
                            }.setTitle(R.string.resolveConflictsErrorDialogTitle)
                                    .setMessage(R.string.resolveConflictsErrorDialogText)
                                    .show();
                        }
                    } else {
                        // Something else
                        new OkAlertDialog(ConflictActivity.this) {
                            @Override
                            protected void onOk() {
                                ConflictActivity.this.finish();
                            }
                        }.setTitle(R.string.resolveConflictsErrorDialogTitle)
                                .setMessage(R.string.resolveConflictsErrorDialogText)
                                .show();
                    }
                } else {
                    // Success
                    markConflictsResolved();
                    // Success refreshes the instructions into a confirmed state.
                    showState(currentState());
                }
            }
        };
    }

    /**
     * Confirm resolution
     */
    private void confirmResolution() {
        if (fromSchedule) {
            resolveSelectedConflicts();
        } else {
            cancelUnkeptRecordings();
        }
    }

    /**
     * Cancel all unkept recordings.
     */
    private void cancelUnkeptRecordings() {
        showProgressDialog("Resolving conflict...");
        new BackgroundTask() {
            @Override
            protected void deliverResult(Object response, Throwable e, boolean isFromCache) {
                finishResolution((Boolean) response, e, isFromCache);
            }

            @Override
            protected Object work() throws IOException, IllegalAccessException, InstantiationException {
                return applyResolution();
            }

            protected Boolean applyResolution() throws IOException, IllegalAccessException, InstantiationException {
                // Cancel every recording that is not kept
                for (ConflictElement el : elements) {
                    if (!el.getKeepMe()) {
                        RecordingManager.sharedInstance.get().cancelRecording(el.getRecording(), false);
                    }
                }

                // Clear conflict flags on kept recordings
                for (ConflictElement el : elements) {
                    if (!el.getKeepMe()) continue;
                    el.getRecording().setInConflict(false);
                }

                // Force refresh scheduled list
                RecordingManager.sharedInstance.get().refreshRecordingList(RecordingListType.SCHEDULED, true);
                return true;
            }

            protected void finishResolution(Boolean result, Throwable e, boolean isFromCache) {
                dismissProgressDialogs();
                // A null result means the background work threw; the flow stays unresolved and the
                // error dialog is shown.
                if (result == null) {
                    showDialog(new AlertDialogBuilder(ConflictActivity.this)
                            .setTitle(R.string.resolveConflictsErrorDialogTitle)
                            .setMessage(R.string.resolveConflictsErrorDialogText));
                } else {
                    markConflictsResolved();
                    // Rescan from the start of the scheduled list, since cancellations shift
                    // indexes.
                    conflictIndex = 0;
                }
                showState(currentState());
            }
        }.start();
    }

    /**
     * Remove the unkept recordings from the list and mark the kept ones as resolved
     */
    private void markConflictsResolved() {
        resolved = true;
        for (ConflictElement el : elements) {
            if (!el.getKeepMe()) {
                // Unkept rows leave the screen; kept rows stay and show as resolved.
                this.recordingContainer.removeView(el);
            } else {
                el.setConflictResolved();
            }
        }
    }

    /**
     * User (from Schedule) requested a conflict check and got the given conflicts.
     *
     * @param list set of recording to prompt about
     */
    private void showConflicts(Recording newRec, RecordingList list) {
        conflictRecording = newRec;
        resolved = false;
        loadFailed = false;

        // Both the element list and the views are reset so old rows never mix with a new conflict
        // set.
        elements.clear();
        recordingContainer.removeAllViews();

        recordingListHeader.setUtcSec(newRec.getStartTimeUtcSec());

        // Fill the element list
        addConflictElement(newRec);
        for (Recording r : list) {
            addConflictElement(r);
        }

        showState(currentState());
    }

    /**
     * Load the recordings in conflict with the given recording.
     */
    private void loadConflicts(Recording rec) {
        conflictRecording = rec;
        // The search for the next conflict starts at this index; -1 if the recording is not in the
        // scheduled list.
        conflictIndex = RecordingManager.sharedInstance.get().getScheduledRecordings().indexOf(rec);
        resolved = false;
        loadFailed = false;

        elements.clear();
        recordingContainer.removeAllViews();

        recordingListHeader.setUtcSec(rec.getStartTimeUtcSec());

        // Add first recording to list while we go get the rest.
        addConflictElement(rec);

        showState(ConflictState.GETTING_CONFLICTS);
        showProgressDialog("Loading conflicted recordings...");

        new ConflictCheckTask(rec) {
            @Override
            protected void deliverResult(ConflictResponse response, Throwable e, boolean isFromCache) {
                dismissProgressDialogs();

                // A missing or empty conflict list counts as a failure, leaving only the first
                // recording on screen.
                if (response != null && response.hasConflicts()) {
                    for (Recording r : response.getConflicts()) {
                        addConflictElement(r);
                    }
                } else {
                    loadFailed = true;
                    showDialog(new AlertDialogBuilder(ConflictActivity.this)
                            .setTitle(R.string.retrieveConflictsErrorDialogTitle)
                            .setMessage(R.string.retrieveConflictsErrorDialogText));
                }

                showState(currentState());
            }
        };
    }

    /**
     * Inflate a new ConflictElement for the given recording and add it to the list.
     *
     * @param rec recording in conflict. Cannot be null.
     */
    private void addConflictElement(Recording rec) {
        ConflictElement el = (ConflictElement) LayoutInflater.from(this).inflate(
                R.layout.rdvr2_conflict_element, recordingContainer, false);
        el.setConflictActivity(this);
        el.setRecording(rec);
        elements.add(el);
        recordingContainer.addView(el);
    }

    /**
     * Check for more conflicts to ask about.
     *
     * @return true if there is another conflict, false otherwise.
     */
    private boolean hasNextConflict() {
        return findNextConflict(conflictRecording) != null;
    }

    /**
     * Find next conflict in scheduled recording list.
     *
     * @param cr preceding conflict, so we can find the next one.
     * @return the next recording in conflict, or null if there is none
     */
    private Recording findNextConflict(Recording cr) {
        // Scheduling resolves exactly one conflict, so there is never a next one.
        if (fromSchedule) {
            // Never any more from schedule selection
            return null;
        }

        RecordingList recordings = RecordingManager.sharedInstance.get().getScheduledRecordings();

        for (int i = conflictIndex; i < recordings.size(); i++) {
            Recording r = recordings.get(i);
            // Compared by equals, skipping the conflict just handled.
            if (r.isInConflict() && !r.equals(cr)) {
                return r;
            }
        }
        return null;
    }

    // Call when showing a dialog, so we can see how many more are yet to be addressed.
    private int countConflicts(Recording cr) {
        RecordingList recordings = RecordingManager.sharedInstance.get().getScheduledRecordings();
        int count = 0;

        for (int i = conflictIndex; i < recordings.size(); i++) {
            Recording r = recordings.get(i);
            if (r.isInConflict() && !r.equals(cr)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Callback for when a recording's status changes, due to operation of the ConflictElement.
     *
     * We must deselect any other recording in the list, as we can only keep (n-1) shows out of n.
     *
     * Therefore when the keep flag is set on one show, we must clear the keep flag on a different one.
     */
    public void onKeepMeChanged(ConflictElement el, boolean keep) {
        enforceKeepLimit(el);
        showState(currentState());
    }

    private void enforceKeepLimit(ConflictElement keepMe) {
        // At most n-1 of n can be kept; checking a new one once all n are kept unchecks the first
        // other kept element found.
        if (keptCount() >= elementCount()) {
            for (ConflictElement el : elements) {
                if (el != keepMe) {
                    if (el.getKeepMe()) {
                        el.setKeepMe(false);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Number of conflicted recordings, including the most recent one
     */
    private int elementCount() {
        return elements.size();
    }

    /**
     * Number of recordings that can be kept
     */
    private int maxKeepCount() {
        // With 3 conflicting recordings, 2 can be kept.
        return elementCount() - 1;
    }

    private int keptCount() {
        int kept = 0;
        for (ConflictElement el : elements) {
            if (el.getKeepMe()) {
                kept++;
            }
        }
        return kept;
    }

    private int remainingToKeep() {
        return maxKeepCount() - keptCount();
    }

    public void showState(ConflictState state) {
        switch (state) {
            case GETTING_CONFLICTS:
                instructions.setText(getString(R.string.rdvr2ConflictsGettingConflicts));
                setPickingHeaderBackground();
                setDoneButton(false, "Confirm");
                break;
            case ERROR_GETTING_CONFLICTS_DONE:
                // ERROR
                instructions.setText(getString(R.string.rdvr2ConflictsErrorDone));
                setPickingHeaderBackground();
                setDoneButton(true, "Done");
                break;
            case ERROR_GETTING_CONFLICTS_NEXT:
                // ERROR
                instructions.setText(getString(R.string.rdvr2ConflictsErrorNext));
                setPickingHeaderBackground();
                setDoneButton(true, "Resolve Next Conflict (" + countConflicts(conflictRecording) + " more)");
                break;
            case PICKING_REC_TO_KEEP_NONE:
                // Nothing kept yet. Prompt to keep.
                instructions.setText("");
                if (fromSchedule) {
                    instructions.setText("A conflict occurred while scheduling recording of " +
                            conflictRecording.getTitle() + ".\n");
                }
                // Appends to any scheduling prefix set just above.
                instructions.setText(instructions.getText() +
                        "Select the " + maxKeepCount() + " recordings you would like to keep. You can record up to " +
                        maxKeepCount() + " shows at the same time.");
                setPickingHeaderBackground();
                setDoneButton(false, "Confirm");
                break;
            case PICKING_REC_TO_KEEP_SOME_MORE:
                instructions.setText("Please select " + remainingToKeep() + " more recording" +
                        (remainingToKeep() > 1 ? "s" : "") + " that you wish to keep.");
                setPickingHeaderBackground();
                setDoneButton(false, "Confirm");
                break;
            case PICKING_REC_TO_KEEP_ONE_MORE:
                instructions.setText("Please select one more recording to keep");
                setPickingHeaderBackground();
                setDoneButton(false, "Confirm");
                break;
            case READY_TO_CONFIRM:
                // User has selected enough recordings, ready to confirm
                clearKeepFlags();
                instructions.setText("Tap Confirm if you want to cancel this program to resolve the recording conflict");
                setOkHeaderBackground();
                setDoneButton(true, "Confirm");
                break;
            case CONFIRMED_DONE:
                instructions.setText("These " + maxKeepCount() + " shows will be recorded.");
                setOkHeaderBackground();
                setDoneButton(true, "Done");
                break;
            case CONFIRMED_NEXT:
                // Confirmed, but there are multiple conflicts, so user needs to resolve next
                instructions.setText("These " + maxKeepCount() + " shows will be recorded.");
                setOkHeaderBackground();
                setDoneButton(true, "Resolve Next Conflict (" + countConflicts(conflictRecording) + " more)");
                break;
        }
    }

    private void setDoneButton(boolean enabled, String text) {
        doneButton.setEnabled(enabled);
        doneButton.setText(text);
        //noinspection deprecation
        doneButton.setTextColor(getResources().getColor(R.color.BHTVBlack));
    }

    /**
     * Only touches elements whose flag is already false, so kept selections are unchanged.
     */
    private void clearKeepFlags() {
        for (ConflictElement el : elements) {
            if (!el.getKeepMe()) {
                el.setKeepMe(false);
            }
        }
    }

    private void setOkHeaderBackground() {
        instructions.setBackgroundResource(R.drawable.rdvr2_conflict_header_bgrd_ok);
    }

    private void setPickingHeaderBackground() {
        instructions.setBackgroundResource(R.drawable.rdvr2_conflict_header_bgrd);
    }

    private ConflictState currentState() {
        // Order matters: load failure, then resolved, then the picking states by how many remain
        // to keep.
        if (loadFailed) {
            return hasNextConflict() ? ConflictState.ERROR_GETTING_CONFLICTS_NEXT : ConflictState.ERROR_GETTING_CONFLICTS_DONE;
        }
        if (resolved) {
            return hasNextConflict() ? ConflictState.CONFIRMED_NEXT : ConflictState.CONFIRMED_DONE;
        }
        if (keptCount() == 0) {
            return ConflictState.PICKING_REC_TO_KEEP_NONE;
        }
        if (remainingToKeep() > 1) {
            return ConflictState.PICKING_REC_TO_KEEP_SOME_MORE;
        }
        if (remainingToKeep() == 1) {
            return ConflictState.PICKING_REC_TO_KEEP_ONE_MORE;
        }
        // Reached when kept count equals n-1; enforceKeepLimit keeps it from going higher.
        return ConflictState.READY_TO_CONFIRM;
    }
}
