/*
 * Holds the last fetched recording list for one list type, plus a small state machine that decides
 * when that list must be reloaded. A fetch calls markRefreshing, then either storeResponse or
 * markFailed. Local edits call markDirty, which delays the next reload instead of forcing it.
 * getCurrentState moves the state forward lazily: FRESH becomes AGED or EXPIRED, and AGED or DIRTY
 * becomes EXPIRED, by comparing elapsed times with intervals read from the app config on every
 * call. needsFetch, isLoadPending and isStaleOrMissing all go through that method. The response
 * starts empty, and a failure replaces it with an empty one.
 */
package com.braranex.android.service.rdvr2;

import com.braranex.android.service.config.ActivityConfigHolder;
import com.braranex.android.service.rdvr2.model.Recording;
import com.braranex.android.service.rdvr2.model.RecordingListResponse;
import com.braranex.android.util.AppLog;

public class RecordingListCache {
    public enum CacheState {
        NONE,
        FAILED, 
        FRESH, 
        AGED, 
        DIRTY, 
        EXPIRED, 
        REFRESHING,
    }
    
    private final RecordingListType type;
    /**
     * Stays NONE until the first store or failure. markDirty ignores NONE, so a list that was
     * never loaded keeps needing a fetch.
     */
    private CacheState state = CacheState.NONE;
    private RecordingListResponse response = new RecordingListResponse();
    private long lastRefreshTimeMsec;
    private long lastDirtiedTimeMsec;

    /**
     * Converts the configured seconds to milliseconds with int arithmetic, for example 300 s gives
     * 300000 ms. A setting above 2147483 seconds would wrap around.
     */
    public static int getStaleIntervalMsec() {
        return ActivityConfigHolder.CONFIG_HOLDER.get().getConfigRoot().getSettings().getRdvrStaleIntervalSec() * 1000;
    }

    public static int getExpiredIntervalMsec() {
        return ActivityConfigHolder.CONFIG_HOLDER.get().getConfigRoot().getSettings().getRdvrExpiredIntervalSec() * 1000;
    }

    public static int getDirtyIntervalMsec() {
        return ActivityConfigHolder.CONFIG_HOLDER.get().getConfigRoot().getSettings().getRdvrDirtyIntervalSec() * 1000;
    }

    private String failureReason;

    public RecordingListCache(RecordingListType type) {
        super();
        this.type = type;
    }

    public RecordingListType getType() {
        return type;
    }

    public RecordingListResponse getResponse() {
        return response;
    }

    public void markRefreshing() {
        setState(CacheState.REFRESHING);
    }

    /**
     * Stamps the refresh time, so staleness and expiry are measured from this moment.
     */
    public void storeResponse(RecordingListResponse response) {
        this.response = response;
        this.lastRefreshTimeMsec = System.currentTimeMillis();
        setState(CacheState.FRESH);
    }

    /**
     * The refresh time is stamped here as well, but FAILED is never advanced by getCurrentState.
     * needsFetch therefore returns true on every call until a store succeeds.
     */
    public void markFailed(String msg) {
        response = new RecordingListResponse();
        lastRefreshTimeMsec = System.currentTimeMillis();
        setState(CacheState.FAILED);
        failureReason = msg;
    }

    /**
     * Dirtying starts a separate timer. While DIRTY, expiry is measured from this moment and not
     * from the last refresh.
     */
    public void markDirty() {
        if (state != CacheState.NONE) {
            setState(CacheState.DIRTY);
            lastDirtiedTimeMsec = System.currentTimeMillis();
        }
    }

    public long getLastRefreshTimeMsec() {
        return lastRefreshTimeMsec;
    }

    public long getAgeMsec() {
        return System.currentTimeMillis() - lastRefreshTimeMsec;
    }

    public long getTimeSinceDirtyMsec() {
        return System.currentTimeMillis() - lastDirtiedTimeMsec;
    }
    
    /**
     * Returns a negative value once the interval has passed, and 0 in any state other than DIRTY
     * or FRESH. Example: FRESH, stale interval 300000 ms, age 120000 ms gives 180000 / 1000 = 180.
     */
    public int getSecondsUntilRefresh() {
        long result = 0;
        switch (state) {
            case DIRTY:
                result = getDirtyIntervalMsec() - (getTimeSinceDirtyMsec());
                break;
            case FRESH:
                result = getStaleIntervalMsec() - (getAgeMsec());
                break;
            default:
                break;
        }
        return (int) (result/1000);
    }

    /**
     * For FRESH, expiry is tested before staleness, so a very old list jumps straight to EXPIRED.
     * Example: stale 300 s, expired 900 s; an age of 400 s gives AGED and an age of 1000 s gives
     * EXPIRED. NONE, FAILED, EXPIRED and REFRESHING are returned unchanged.
     */
    public CacheState getCurrentState() {
        switch (state) {
            case AGED:
                if (getAgeMsec() > getExpiredIntervalMsec()) {
                    setState(CacheState.EXPIRED);
                }
                break;
            case DIRTY:
                if (getTimeSinceDirtyMsec() > getDirtyIntervalMsec()) {
                    setState(CacheState.EXPIRED);
                }
                break;
            case FRESH:
                if (getAgeMsec() > getExpiredIntervalMsec()) {
                    setState(CacheState.EXPIRED);
                } else if (getAgeMsec() > getStaleIntervalMsec()) {
                    setState(CacheState.AGED);
                }
                break;
            default:
                break;
        }
        return state;
    }

    /**
     * AGED and DIRTY lists are still served without a fetch; only EXPIRED, FAILED and NONE trigger
     * one.
     */
    public boolean needsFetch() {
        switch (getCurrentState()) {
        case EXPIRED:
        case FAILED:
        case NONE:
            return true;
        default:
            return false;
        }
    }

    public boolean isLoadPending() {
        return needsFetch() || getCurrentState() == CacheState.REFRESHING;
    }
    
    /**
     * Counts AGED as stale, unlike needsFetch, but DIRTY and REFRESHING are not reported as stale.
     */
    public boolean isStaleOrMissing() {
        switch (getCurrentState()) {
        case AGED:
        case FAILED:
        case EXPIRED:
        case NONE:
            return true;
        default:
            return false;
        }
    }
    
    /**
     * True when a recording in the cached list is in conflict, so a refresh is wanted when
     * conflicts matter.
     */
    public boolean hasPendingConflicts() {
        // Stops at the first conflicting recording and returns false for an empty list.
        for (Recording rec : response.getRecordings()) {
            if (rec.isInConflict()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Every transition is logged together with the whole toString, which includes the timestamps
     * and any failure reason.
     */
    private void setState(CacheState state) {
        this.state = state;
        AppLog.info("RecordingListCache", "setState() this=" + this);
    }

    @Override
    public String toString() {
        return "RecordingListCache [type=" + type + ", state=" + state
                + ", lastRefreshTimeUtcMsec=" + lastRefreshTimeMsec
                + ", lastDirtiedTimeUtcMsec=" + lastDirtiedTimeMsec
                + ", failureReason=" + failureReason + "]";
    }
    
}
