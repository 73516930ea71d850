/*
 * Pull-to-refresh list whose header mirrors a RecordingListCache. Each sync maps the cache state
 * to whether pulling is allowed, the pull prompt and the last-updated line. Setting the cache
 * syncs at once and starts a once-per-second resync loop. The loop ends when the view is detached
 * or ServiceManager is not ready.
 */
package com.braranex.android.ui.rdvr2;

import android.content.Context;
import android.util.AttributeSet;

import com.braranex.android.service.ServiceManager;
import com.braranex.android.service.rdvr2.RecordingListCache;

import eu.erikw.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * { @link PullToRefreshListView } subclass which display recording cache state and handles refreshing
 * according to policy in the { @link RecordingListCache }
 */
public class RecordingListView extends PullToRefreshListView {
	private RecordingListCache recordingCache;
	private String lastUpdatedText = "";
    private boolean detached = false;
	
	public RecordingListView(Context context) {
		super(context);
		init();
	}

	public RecordingListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RecordingListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setShowLastUpdatedText(true);
	}

	/**
	 * Must be called before any sync, because syncWithRecordingCacheState reads the cache with no
	 * null check.
	 */
	public void setRecordingCache(RecordingListCache recordingCache) {
		this.recordingCache = recordingCache;
		syncWithRecordingCacheState();
        scheduleSyncWithRecordingCacheState();
	}

    public void scheduleSyncWithRecordingCacheState() {
        // Each run posts the next one only after it syncs, so a single failed check ends the loop
        // for good. The detached flag is never cleared.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!detached && ServiceManager.isReady()) {
                    syncWithRecordingCacheState();
                    scheduleSyncWithRecordingCacheState();
                }
            }
        }, 1000);
    }

	/**
	 * Example: a DIRTY cache with 12 seconds left disables pulling, shows "DVR is busy" and sets
	 * the line to "Recordings may be refreshed in 12 seconds". Only FRESH and DIRTY block pulling.
	 * REFRESHING changes only the last-updated text and leaves the pull settings as they were.
	 */
	public void syncWithRecordingCacheState() {
		switch (recordingCache.getCurrentState()) {
		case NONE:
			setRefreshDisabled(false);
			setTextPullToRefresh("Pull down to refresh.");
			lastUpdatedText = "";
			break;
        case FAILED:
			setRefreshDisabled(false);
			setTextPullToRefresh("Pull down to refresh.");
			lastUpdatedText = "";
			break;
		case FRESH:
			setRefreshDisabled(true);
			setTextPullToRefresh("Recordings are up to date.");
			setLastUpdateTextToTimeStampUtcMsec(recordingCache.getLastRefreshTimeMsec());
			break;
		case AGED:
			setRefreshDisabled(false);
			setTextPullToRefresh("Pull down to refresh.");
			setLastUpdateTextToTimeStampUtcMsec(recordingCache.getLastRefreshTimeMsec());
			break;
		case DIRTY:
			setRefreshDisabled(true);
			setTextPullToRefresh("DVR is busy");
			lastUpdatedText = "Recordings may be refreshed in " + recordingCache.getSecondsUntilRefresh() + " seconds";
			break;
		case EXPIRED:
			setRefreshDisabled(false);
			setTextPullToRefresh("Pull down to refresh.");
			setLastUpdateTextToTimeStampUtcMsec(recordingCache.getLastRefreshTimeMsec());
			break;
		case REFRESHING:
			lastUpdatedText = "";
			break;
		}
		refreshIfIdle();
		updateLastUpdatedText();
	}

	private void setLastUpdateTextToTimeStampUtcMsec(long timeStampMsec) {
		// Uses a 12-hour clock with seconds in the default locale. A refresh at 14:05:09 local
		// time reads "Updated 02:05:09 PM" in an English locale.
		lastUpdatedText = "Updated " + new SimpleDateFormat("hh:mm:ss a", Locale.getDefault()).format(new Date(timeStampMsec));
	}

	@Override
	protected String getLastUpdateText() {
		return lastUpdatedText;
	}

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        detached = true;
    }

    /**
     * Valid positions run from 0 to the adapter count minus one, so a count of 5 accepts 0 through
     * 4.
     */
    public boolean isValidClickPosition(int position) {
        return position >= 0 && position < getAdapter().getCount();
    }
}
