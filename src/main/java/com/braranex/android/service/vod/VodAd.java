package com.braranex.android.service.vod;

/**
 * One ad within a break, tracking whether its start and stop have been reported so each is
 * reported only once.
 */
public class VodAd {

    private VodAdEvent startEvent;

    private VodAdEvent endEvent;

    private int adNumberInAdBreak;

    private boolean adStartReported = false;

    private boolean adStopReported = false;

    private String completionMode = "completion";

    public void setStartEvent(VodAdEvent vodAdEvent) {
        this.startEvent = vodAdEvent;
    }

    public void setAdNumberInAdBreak(int adNumberInAdBreak) {
        this.adNumberInAdBreak = adNumberInAdBreak;
    }

    public int getAdNumberInAdBreak() {
        return adNumberInAdBreak;
    }

    /**
     * Use this function to set the End Event
     */
    public void setEndEvent(VodAdEvent endEvent) {
        this.endEvent = endEvent;
    }

    /**
     * Return true if the start event is within range for this current interval, domain = [in,up]
     * Ex: in = 0, up = 1000;
     *     if startEvent = 1000 then the addStart is in the range.
     *
     * @return true if the start has not been reported yet and the startEvent is in [in,up]
     */
    public boolean isStartInRange(int up, int in) {
        // The argument order is (up, in), upper bound first; swapping them makes the range empty.
        // Both bounds are inclusive.
        return adStartReported == false && null != startEvent && ((startEvent.getTimeMillis() >= in) &&
                (startEvent.getTimeMillis() <= up));
    }

    /**
     * Marks the start of this ad as reported.
     */
    public void markAdStartReported() {
        this.adStartReported = true;
    }

    /**
     * Return true if the start was reported, the stop was not, and the end event is at or before this time
     * Ex: if endEvent is at 1000 and is called with 1000 then it will return true.
     */
    public boolean isStopDueAt(int up) {
        // A stop can only become due after the start was reported, so an ad whose start was
        // skipped never reports a stop.
        return adStopReported == false && adStartReported && null != endEvent && (endEvent.getTimeMillis() <= up);
    }

    /**
     * Marks the stop of this ad as reported.
     */
    public void markAdStopReported() {
        this.adStopReported = true;
    }


    /**
     * Get the start timer for the ad
     */
    public long getStartTimeMs() {
        // -1 means there is no start event; callers compare against -1.
        return (startEvent != null) ? startEvent.getTimeMillis() : -1L;
    }

    /**
     * @return the start time of the ad in seconds
     */
    public long getStartTimeSec() {
        // Integer division truncates, for example 1999 ms becomes 1 s.
        return (startEvent != null) ? startEvent.getTimeMillis() / 1000L : -1L;
    }

    /**
     * @return the ad duration in seconds. Return -1 if we do not have valid start and end range
     */
    public long getDurationSec() {
        return (startEvent != null && endEvent != null) ?
                ((endEvent.getTimeMillis() - startEvent.getTimeMillis()) / 1000L) : -1L;
    }

    /**
     * Get the end timer for the ad
     */
    public long getEndTimeMs() {
        return (endEvent != null) ? endEvent.getTimeMillis() : -1L;
    }


    /**
     * @return the stop time of the ad in seconds
     */
    public long getEndTimeSec() {
        return (endEvent != null) ? endEvent.getTimeMillis() / 1000L : -1L;
    }

    /**
     * Start position of the ad
     */
    public long getStartPosition() {
        // Returns 0 when absent, unlike the -1 used by the time getters.
        return (startEvent != null) ? startEvent.getEventId() : 0;
    }

    /**
     * End position of the ad
     */
    public long getEndPosition() {
        return (endEvent != null) ? endEvent.getEventId() : 0;
    }

    public VodAdEvent getEndEvent() {
        return endEvent;
    }

    public String getStartEventUrl() {
        return (startEvent != null) ? startEvent.getUrl() : null;
    }

    public String getEndEventUrl() {
        return (endEvent != null) ? endEvent.getUrl() : null;
    }

    public boolean isAdStartReported() {
        return adStartReported;
    }

    public boolean isAdStopReported() {
        return adStopReported;
    }

    public boolean isAdInProgress() {
        return (adStartReported && !adStopReported);
    }

    /**
     * Stored but not read anywhere in this class.
     */
    public void setCompletionMode(String completionMode) {
        this.completionMode = completionMode;
    }

    /**
     * Clears only the reporting flags; events and position are kept so the ad can be reported
     * again, for example after a seek back.
     */
    public void reset() {
        this.adStartReported = false;
        this.adStopReported = false;
    }

    @Override
    public String toString() {
        return "VodAd{" +
                "adNumberInAdBreak=" + adNumberInAdBreak +
                ", startEvent=" + startEvent +
                ", endEvent=" + endEvent +
                ", adStartReported=" + adStartReported +
                ", adStopReported=" + adStopReported +
                '}';
    }

}
