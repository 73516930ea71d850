/*
 * Groups the ads of one ad break and derives break-level timing and reporting state from them. The
 * break's start time is the earliest known ad start and its end time is the latest known ad end;
 * ads with no start or end event (-1) are skipped. hasAdInRange checks a playback window against
 * every ad, while hasStartedAd and isAllAdsStopped combine the per-ad reported flags with the
 * break's own flags. Once markAdBreakStartReported or markAdBreakStopReported has been called,
 * those two checks return false until reset clears the break flags and every ad's flags.
 */
package com.braranex.android.service.vod;

import java.util.ArrayList;

public class VodAdBreak {

    /**
     * Ads stay in insertion order, and getAd indexes by that order.
     */
    private ArrayList<VodAd> adsInAdBreak;

    private boolean adBreakStartReported = false;

    private boolean adBreakStopReported = false;

    private int adBreakNumber;

    private String adBreakId;

    public VodAdBreak(int adBreakNumber) {
        adsInAdBreak = new ArrayList<>();
        this.adBreakNumber = adBreakNumber;
    }

    public void addAd(VodAd ad) {
        adsInAdBreak.add(ad);
    }

    /**
     * @return true if one of the ad in the break have started
     */
    public boolean hasStartedAd() {
        // After the break start is marked reported, this returns false even when ads have started,
        // so it stops signalling until reset.
        if (adBreakStartReported == false) {
            for (int i = 0; i < adsInAdBreak.size(); i++) {
                if (adsInAdBreak.get(i).isAdStartReported()) {
                    return true;
                }
            }
        }

        return false;
    }

    public long getStartTimeMs() {
        long startTime = -1L;
        for (int i = 0; i < adsInAdBreak.size(); i++) {
            long currentAdStartTime = adsInAdBreak.get(i).getStartTimeMs();
            // Earliest start across ads, skipping -1. For example, starts of -1, 3000 and 1000
            // give 1000, and starts of 1000 and -1 give 1000.
            if ((startTime == -1L && currentAdStartTime != -1L)
                    || (currentAdStartTime != -1L && startTime > currentAdStartTime)) {
                startTime = currentAdStartTime;
            }
        }

        return startTime;
    }

    /**
     * Latest end across ads, skipping -1. For example, ends of 2000, -1 and 5000 give 5000, and a
     * break whose ads all lack an end event gives -1.
     */
    private long getLastEndTimeMs() {
        long endTime = -1L;
        for (int i = 0; i < adsInAdBreak.size(); i++) {
            long currentAdEndTime = adsInAdBreak.get(i).getEndTimeMs();
            if ((endTime == -1L && currentAdEndTime != -1L)
                    || endTime < currentAdEndTime) {
                endTime = currentAdEndTime;
            }
        }

        return endTime;
    }

    /**
     * return true if all the ads are already stopped
     */
    public boolean isAllAdsStopped() {
        // Returns false once the break stop is marked. A break with no ads and no stop mark
        // returns true, because the loop has nothing to reject.
        if (adBreakStopReported == false) {
            for (int i = 0; i < adsInAdBreak.size(); i++) {
                if (adsInAdBreak.get(i).isAdStopReported() == false) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * The window is [in, up], with up passed first, in the same order VodAd.isStartInRange
     * expects. An ad counts if its unreported start lies in the window, or if it has started, is
     * not yet stopped and its end is at or before up. For example, with in = 0 and up = 1000, a
     * start at 1000 counts.
     */
    public boolean hasAdInRange(int up, int in) {
        boolean isAtLeastOneAdTriggeredEvent = false;
        for (int i = 0; i < adsInAdBreak.size(); i++) {
            if (adsInAdBreak.get(i).isStartInRange(up, in) ||
                    adsInAdBreak.get(i).isStopDueAt(up)) {
                isAtLeastOneAdTriggeredEvent = true;
                break;
            }
        }

        return isAtLeastOneAdTriggeredEvent;
    }

    public int getAdBreakNumber() {
        return adBreakNumber;
    }

    public int getAdCount() {
        return adsInAdBreak.size();
    }

    public VodAd getAd(int adNumber) {
        // An index outside 0..count-1 gives null rather than throwing.
        return (adNumber >= 0 && adNumber < getAdCount()) ? adsInAdBreak.get(adNumber) : null;
    }

    public void markAdBreakStartReported() {
        this.adBreakStartReported = true;
    }

    /**
     * @return the start time in seconds, -1 if start time is not set
     */
    public long getStartTimeSec() {
        long adBreakStartTimeInMs = getStartTimeMs();
        // Integer division truncates, so a start of 1999 ms gives 1 s.
        return (adBreakStartTimeInMs != -1L) ? adBreakStartTimeInMs/1000L : -1L;
    }

    /**
     * @return the end time in seconds, -1 if end time is not set
     */
    public long getEndTimeSec() {
        long adBreakEndTimeInMs = getLastEndTimeMs();
        return (adBreakEndTimeInMs != -1L) ? adBreakEndTimeInMs/1000L : -1L;
    }

    /**
     * @return the ad duration in seconds. Return -1 if the start or end time are not set
     */
    public long getDurationSec() {
        // Start and end may come from different ads. For example, starts of 1000 and 31000 with
        // ends of 31000 and 61000 give (61000 - 1000) / 1000 = 60 s.
        long adBreakStartTimeInMs = getStartTimeMs();
        long adBreakEndTimeInMs  = getLastEndTimeMs();

        return (adBreakStartTimeInMs != -1L && adBreakEndTimeInMs != -1L) ?
                ((adBreakEndTimeInMs - adBreakStartTimeInMs)/1000L) : -1L;
    }

    public void markAdBreakStopReported() {
        adBreakStopReported = true;
    }

    public boolean hasAdInProgress() {
        boolean hasAnAdInProgress = false;
        for (int i = 0; i < adsInAdBreak.size(); i++) {
            if (adsInAdBreak.get(i).isAdInProgress()) {
                hasAnAdInProgress = true;
                break;
            }
        }

        return hasAnAdInProgress;
    }

    public void setAdBreakId(String id) {
        this.adBreakId = id;
    }

    /**
     * Clears both break flags and the reported flags of each ad, so the whole break can be
     * reported again.
     */
    public void reset() {
        adBreakStartReported = false;
        adBreakStopReported = false;
        for (int i = 0; i < getAdCount(); i++) {
            getAd(i).reset();
        }
    }

    @Override
    public String toString() {
        return "VodAdBreak{" +
                "adBreakNumber=" + adBreakNumber +
                ", adBreakStartReported=" + adBreakStartReported +
                ", adBreakStopReported=" + adBreakStopReported +
                ", adsInAdBreak=" + adsInAdBreak +
                '}';
    }
}
