/*
 * Declares the recorder operations RecordingManager calls, with one blocking method per request.
 * LoggingRecordingService implements it by forwarding, and the manager's shared instance wraps
 * Rdvr2ServiceUncachedWeb in that decorator. Results come back as response objects whose isSuccess
 * the manager checks before changing its caches. Failures can also surface as the declared
 * exceptions.
 */
package com.braranex.android.service.rdvr2;

import com.braranex.android.service.rdvr2.model.CancelRecordingsResponse;
import com.braranex.android.service.rdvr2.model.ConflictResponse;
import com.braranex.android.service.rdvr2.model.DiskUsageResponse;
import com.braranex.android.service.rdvr2.model.RdvrResponse;
import com.braranex.android.service.rdvr2.model.Recording;
import com.braranex.android.service.rdvr2.model.RecordingList;
import com.braranex.android.service.rdvr2.model.RecordingListResponse;
import com.braranex.android.service.stb.Stb;

import java.io.IOException;

import rdvr.client.exception.RdvrConnectionException;
import rdvr.client.exception.RdvrServiceException;
import rdvr.client.exception.RdvrTimeoutException;

public interface RecordingService {
    public RecordingListResponse getRecordingList2(RecordingListType type) throws IOException, IllegalAccessException, InstantiationException;
    public DiskUsageResponse getDiskUsage2(Stb stb) throws IOException, IllegalAccessException, InstantiationException;
    public ConflictResponse scheduleRecording2(Recording recording) throws IOException;
    public RdvrResponse cancelRecording2(Recording recording, boolean forceSeriesCancel) throws IOException, IllegalAccessException, InstantiationException;
    /**
     * The returned response reports which recordings failed, and the manager removes only the
     * others from its scheduled list.
     */
    public CancelRecordingsResponse cancelRecordings2(RecordingList recordings) throws IOException, IllegalAccessException, InstantiationException;
    public ConflictResponse getConflictsForRecording2(Recording recording) throws IOException, RdvrTimeoutException, RdvrConnectionException, RdvrServiceException, IllegalAccessException, InstantiationException;
    public RdvrResponse playRecording2(Recording recording, boolean noThumbs) throws IOException, RdvrTimeoutException, RdvrConnectionException, RdvrServiceException, IllegalAccessException, InstantiationException;
    public RdvrResponse deleteRecordings2(RecordingList recordings) throws IOException;
    /**
     * The list order is the new priority order. On success the manager numbers the entries from 1
     * and installs the list as the series cache.
     */
    public RdvrResponse reorderSeriesPriority(RecordingList sortedList) throws IOException;
}
