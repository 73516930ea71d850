/*
 * Re-requests the Aegis detection URL on a timer from its own thread, but only while a stream is
 * playing and ServiceManager.isOutOfHome2() holds. The constructor starts the thread. run keeps
 * the object's monitor and waits on it, and onStreamStarted and setRefreshIntervalSec notify it to
 * recompute the deadline. Each response can reset the interval, and clearing INSTANCE ends the
 * loop through stopRefreshing.
 */
package com.braranex.android.service.aegis;

import android.util.Log;

import com.braranex.android.service.ServiceManager;
import com.braranex.android.service.ServiceSingleton;
import com.braranex.android.service.analytics.AnalyticsEnums;
import com.braranex.android.service.http.HttpRequest;
import com.braranex.android.util.AppLog;
import com.braranex.android.util.async.ServiceUrls;

public class AegisRefreshThread extends Thread
{
	private static final String TAG = AegisRefreshThread.class.getSimpleName();
	/**
	 * Clearing the singleton stops its thread, so a new instance does not leave the old one running.
	 */
	public static final ServiceSingleton<AegisRefreshThread> INSTANCE =
			new ServiceSingleton<AegisRefreshThread>(AegisRefreshThread.class, ServiceSingleton.logoutPreloginEvents) {
				@Override
				public void clear() {
					if (isSet()) {
						get().stopRefreshing();
					}
					super.clear();
				}
			};

	private long refreshIntervalSec = 60;
	/**
	 * Epoch seconds of the last refresh or stream start; the next deadline counts from here.
	 */
	private long lastRefreshTime;
	private String cookie;
	private boolean streamStarted;
	/**
	 * Volatile so the loop sees a stop set from another thread.
	 */
	private volatile boolean stopped;
	private final String aegisUrl = ServiceUrls.getInstance().getAegiesDetectionUrl();

	public AegisRefreshThread()
	{
		super();
		setName("Aegis");
		start();
	}

	/**
	 * Ends the loop; the interrupt ends a wait at once.
	 */
	public void stopRefreshing()
	{
		stopped = true;
		interrupt();
	}

	public String getCookie()
	{
		return cookie;
	}

	public synchronized void setRefreshIntervalSec(int refreshIntervalSec)
	{
		// Zero, negative or unchanged values are ignored; notify wakes a waiting run so it
		// recomputes its wait with the new interval.
		if (this.refreshIntervalSec != refreshIntervalSec && refreshIntervalSec > 0)
		{
			AppLog.info(TAG, "setTokenRefreshIntervalSec() refresh interval changed tokenRefreshIntervalSec=", refreshIntervalSec);
			this.refreshIntervalSec = refreshIntervalSec;
			notify();
		}
	}

	public synchronized void onStreamStarted()
	{
		AppLog.info(TAG, "streamStarted()");
		streamStarted = true;
		// Restarting the clock puts the first refresh one interval after the stream starts, not at
		// once.
		lastRefreshTime = System.currentTimeMillis() / 1000;
		notify();
	}

	public void onStreamStopped()
	{
		AppLog.info(TAG, "streamStopped()");
		streamStarted = false;
	}

	private long timeToNextRefreshSec()
	{
		// Example: lastRefreshTime 1000, interval 60, now 1030 gives 30, and an overdue refresh
		// gives a negative value. With no stream, or when isOutOfHome2() is false, it returns one
		// day as an idle wait.
		return streamStarted && ServiceManager.isOutOfHome2() ? lastRefreshTime + refreshIntervalSec - (System.currentTimeMillis() / 1000) : 60 * 60 * 24;
	}

	@Override
	public synchronized void run()
	{
		// The monitor is held throughout except inside wait, so the synchronized setters block
		// while a request runs.
		AppLog.info(TAG, "run() started");
		while(!stopped)
		{
			waitForNextRefresh();
			if (shouldRefresh())
				refreshAegisCookie();
		}
		AppLog.info(TAG, "run() stopping");
	}

	private void waitForNextRefresh()
	{
		// Anything within 2 seconds counts as due, which also keeps the wait argument positive,
		// since wait(0) would block until notified.
		while(!stopped && timeToNextRefreshSec() > 2)
			try
			{
				AppLog.info(TAG, "waitForNextRefreshTime() waiting timeToNextRefreshSec=", timeToNextRefreshSec());
				wait(timeToNextRefreshSec() * 1000);
			}
			catch (InterruptedException e)
			{
				Log.w(TAG, "waitForNextRefreshTime()", e);
			}
	}

	private boolean shouldRefresh()
	{
		return !stopped && streamStarted && ServiceManager.isOutOfHome2();
	}

	private void refreshAegisCookie()
	{
		AppLog.info(TAG, "refreshAegisCookie()");
		try
		{
			AegisRefreshResponse response = HttpRequest.getJsonWithBody(aegisUrl, AegisRefreshResponse.class, AnalyticsEnums.ServiceRequest.Aegis);
			int refreshIntervalSec = response.getTokenRefreshSeconds();
			setRefreshIntervalSec(refreshIntervalSec);
		}
		catch (Throwable e)
		{
			Log.w(TAG, "refreshAegisCookie()", e);
		}
		// Set even after a failure, so a failed request is retried one interval later rather than
		// in a tight loop.
		lastRefreshTime = System.currentTimeMillis() / 1000;
	}
}
