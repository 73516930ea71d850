/*
 * Models one set-top box read from JSON and keeps two kinds of runtime state for it. Feature
 * checks such as completed recordings or percent-full all reduce to isRdvrVersion2, which needs
 * both the DVR flag and a version of "2". The disk percentage is cached for ten minutes and
 * refetched through RecordingManager. Timeouts reported through operationFailed are counted, and
 * isOffline treats the box as offline after two of them until ten minutes pass without another.
 */
package com.braranex.android.service.stb;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;

public class Stb extends com.braranex.android.util.GsonMappedWithToString 
    implements com.braranex.android.util.GsonMappedWithPostProcessing, java.io.Serializable {

	private static final long serialVersionUID = 1L;
    private static final String TAG = Stb.class.getSimpleName();

    private String name = null;
    private String macAddress = null;
    private String macAddressNormalized = null;
    private boolean dvr = false;
    private boolean flickable = false;
    private String rdvrVersion = "1";
    private String guideDaysAvailable = "7";
    /**
     * Null means no value has been fetched yet or the cache was invalidated; either way, the next
     * read fetches a new value.
     */
    private Integer percentFull;
    private long percentFullTimestampMsec;
    /**
     * The ten-minute offline window in isOffline is measured from this time, which starts at
     * construction.
     */
    private long lastFailureTimestampMsec = System.currentTimeMillis();
    private int failureCount = 0;

    private static final int MAX_FAILURE_COUNT = 2;
    private static final int OFFLINE_DURATION_MESC = 10 * 60 * 1000; // 10 minutes
    private static final int PERCENT_FULL_CACHE_TIME_MSEC = 10 * 60 * 1000; // 10 minutes

    public String getNameOrMac() {
        return name != null ? name : macAddress;
    }

	public String getName() {
		return name;
	}
	public String getMacAddress() {
        return macAddress;
    }
	public String getMacAddressNormalized() {
        return macAddressNormalized;
    }

	public Integer getCachedPercentFull() {
		return percentFull;
	}

    public void invalidateCachedPercentFull() {
        percentFull = null;
        percentFullTimestampMsec = 0;
    }

	/**
	 * Returns null when the box is not a version 2 DVR; otherwise returns the cached value,
	 * fetching a fresh one when forceRefresh is true or once the cache has expired.
	 */
	public Integer getPercentFull(boolean forceRefresh) throws Exception {
		Integer result = getPercentFullNoLogging(forceRefresh);

		com.braranex.android.util.AppLog.info(TAG, "getPercentFull() this=", this);
		
		return result;
	}

	/**
	 * Behaves like getPercentFull without the log line. With the 10-minute cache, a value fetched
	 * at minute 0 is returned as is at minute 5 and fetched again at minute 11.
	 */
	public Integer getPercentFullNoLogging(boolean forceRefresh) throws Exception {
		if (!canShowDvrPercentFull()) {
			return null;
		}

		// Fetch a new value when a refresh is forced or once the cached one has expired.
		if (forceRefresh || isCachedPercentFullExpired()) {
			// forceRefresh is passed on, so a forced read also asks RecordingManager for fresh
			// disk usage.
			percentFull = com.braranex.android.service.rdvr2.RecordingManager.sharedInstance.get().getDiskUsage(this, forceRefresh).getPercentFull();
            percentFullTimestampMsec = System.currentTimeMillis();
		}

		return percentFull;
	}

	private boolean isCachedPercentFullExpired() {
		return percentFull == null || System.currentTimeMillis() - percentFullTimestampMsec > PERCENT_FULL_CACHE_TIME_MSEC;
	}

	public boolean canShowCompletedRecordings() {
		return isRdvrVersion2();
	}
	public boolean canShowSerieRecordingPriority() {
		return isRdvrVersion2();
	}
	public boolean canShowDvrPercentFull() {
		return isRdvrVersion2();
	}
    public boolean canPlayRecording() {
        return isRdvrVersion2();
    }

    public boolean isRdvrVersion2() {
        // Matches "2" regardless of case; a box that is not a DVR never counts, whatever its
        // version string.
        return dvr && getRdvrVersion().equalsIgnoreCase("2");
    }

    public void setName(String name) {
		// In this case, we want to unconditionally set the name to the passed value.
		this.name = name;
	}

	public boolean isDvr() {
		return dvr;
	}
	
	public int getGuideDaysAvailable() {
		// The string field is parsed on every call, so a non-numeric value throws
		// NumberFormatException here.
		return Integer.valueOf(guideDaysAvailable);
	}

	public String getRdvrVersion() {
		return rdvrVersion;
	}

    public String getUrlEncodedMacAddress() throws UnsupportedEncodingException{
        return URLEncoder.encode(macAddress, "UTF-8");
    }

	public boolean isFlickable() {
		return flickable;
	}

    @Override
    public void finishedReading() {
        // No-op.
    }

    /**
     * Only timeouts count toward going offline; any other failure leaves the counter and the
     * timestamp unchanged.
     */
    public void operationFailed(Throwable exception, String caption) {
        if (exceptionIndicatesDvrOffline(exception)) {
            ++failureCount;
            lastFailureTimestampMsec = System.currentTimeMillis();
            com.braranex.android.util.AppLog.info(TAG, "operationFailed() macAddress=", macAddress, ", operation= ", caption, ", exception= ",
                    exception.toString(), this);
        }
    }

    private static boolean exceptionIndicatesDvrOffline(Throwable exception) {
        // True for a socket timeout or an HTTP error with code 408. Because && binds tighter than
        // ||, the cast only runs for an HttpException.
        return exception instanceof java.net.SocketTimeoutException ||
                exception instanceof com.braranex.android.service.http.HttpException &&
                        ((com.braranex.android.service.http.HttpException) exception).getCode() == HttpURLConnection.HTTP_CLIENT_TIMEOUT;
    }

    public void operationSucceeded() {
        failureCount = 0;
    }

    public boolean isOffline() {
        // A failure older than ten minutes clears the count. After timeouts at minute 0 and minute
        // 3, the box is offline until just past minute 13, when this check resets it.
        if (System.currentTimeMillis() - lastFailureTimestampMsec > OFFLINE_DURATION_MESC) {
            failureCount = 0;
        }
        return failureCount >= MAX_FAILURE_COUNT;
    }

    public void assertStbOnline() throws Exception
    {
        // Lets a caller fail fast with a plain Exception instead of contacting a box that timed
        // out twice within the window.
        if (isOffline()) {
            throw new Exception("STB is offline macAddress=" + macAddress);
        }
    }
}
