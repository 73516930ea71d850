/*
 * Reorders series priorities off the main thread. The constructor stores the list and starts the
 * task at once. work() then hands the list to the shared RecordingManager, and its RdvrResponse
 * becomes the task's result.
 */
package com.braranex.android.service.rdvr2.task;

import com.braranex.android.service.rdvr2.RecordingManager;
import com.braranex.android.service.rdvr2.model.RdvrResponse;
import com.braranex.android.service.rdvr2.model.RecordingList;
import com.braranex.android.util.async.BackgroundTask;

import java.io.IOException;

/**
 * Sends the series priorities of the current STB in the order of the given list.
 * 
 */
public abstract class SeriesPriorityTask extends BackgroundTask<RdvrResponse> {
    private RecordingList sortedList;

    @Override
    protected RdvrResponse work() throws IOException {
        return performRequest();
    }

    /**
     * @param sortedList
     *            the series recordings in their new priority order.
     */
    public SeriesPriorityTask(RecordingList sortedList) {
        super();
        this.sortedList = sortedList;
        // Starting is the last step, so sortedList is already set when work can run. A subclass's
        // own fields are not yet assigned at this point.
        start();
    }

    protected RdvrResponse performRequest() throws IOException {
        return RecordingManager.sharedInstance.get().reorderSeriesPriority(sortedList);
    }
}
