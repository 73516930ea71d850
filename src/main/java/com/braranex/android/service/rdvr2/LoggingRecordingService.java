/*
 * Logs each recording-service call at info level under one fixed tag, then forwards the call
 * unchanged to the wrapped RecordingService. Return values and exceptions come straight back from
 * the delegate. RecordingManager's shared instance wraps the web-backed service in this class, so
 * every manager request passes through here first. reorderSeriesPriority is forwarded without a
 * log line.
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
import com.braranex.android.util.AppLog;

import java.io.IOException;

import rdvr.client.exception.RdvrConnectionException;
import rdvr.client.exception.RdvrServiceException;
import rdvr.client.exception.RdvrTimeoutException;

public class LoggingRecordingService implements RecordingService {
    /**
     * Set only by the constructor, and every method forwards to it after logging. If it is null,
     * each call writes its log line and then throws NullPointerException.
     */
    private RecordingService delegate;

    public LoggingRecordingService(RecordingService delegate) {
        this.delegate = delegate;
    }

    @Override
    public DiskUsageResponse getDiskUsage2(Stb stb) throws IOException, IllegalAccessException, InstantiationException {
        // The message is the method name without the "2" suffix and without arguments, so the log
        // shows which operation ran but not for which box or recording.
        AppLog.info("Rdvr2ServiceUncached", "getDiskUsage()");
        return delegate.getDiskUsage2(stb);
    }

    @Override
    public RecordingListResponse getRecordingList2(RecordingListType type) throws IOException, IllegalAccessException, InstantiationException {
        AppLog.info("Rdvr2ServiceUncached", "getRecordingList()");
        return delegate.getRecordingList2(type);
    }

    @Override
    public ConflictResponse scheduleRecording2(Recording recording) throws IOException {
        AppLog.info("Rdvr2ServiceUncached", "scheduleRecording()");
        return delegate.scheduleRecording2(recording);
    }

    @Override
    public RdvrResponse cancelRecording2(Recording recording, boolean forceSeriesCancel) throws IOException, IllegalAccessException, InstantiationException {
        AppLog.info("Rdvr2ServiceUncached", "cancelRecording()");
        return delegate.cancelRecording2(recording, forceSeriesCancel);
    }

    @Override
    public CancelRecordingsResponse cancelRecordings2(RecordingList recordings) throws IOException, IllegalAccessException, InstantiationException {
        AppLog.info("Rdvr2ServiceUncached", "cancelRecordings()");
        return delegate.cancelRecordings2(recordings);
    }

    @Override
    public ConflictResponse getConflictsForRecording2(Recording recording) throws IOException, RdvrTimeoutException, RdvrConnectionException, RdvrServiceException, IllegalAccessException, InstantiationException {
        AppLog.info("Rdvr2ServiceUncached", "getConflictsForRecording()");
        return delegate.getConflictsForRecording2(recording);
    }

    @Override
    public RdvrResponse playRecording2(Recording recording, boolean noThumbs) throws IOException, RdvrTimeoutException, RdvrConnectionException, RdvrServiceException, IllegalAccessException, InstantiationException {
        AppLog.info("Rdvr2ServiceUncached", "playRecording()");
        return delegate.playRecording2(recording, noThumbs);
    }

    @Override
    public RdvrResponse deleteRecordings2(RecordingList recordings) throws IOException {
        AppLog.info("Rdvr2ServiceUncached", "deleteRecordings()");
        return delegate.deleteRecordings2(recordings);
    }

    @Override
    public RdvrResponse reorderSeriesPriority(RecordingList sortedList) throws IOException {
        // Unlike every other method here, this one writes no log line before forwarding.
        return delegate.reorderSeriesPriority(sortedList);
    }

}
