/*
 * Describes one guide fetch: a channel and a UTC-second window, rejected at construction when the
 * window is too long, plus a cancel flag and the callback that receives the result. deliverResult
 * is the only path to the callback, and it skips delivery once cancel has been called.
 */
package com.braranex.android.service.guide;

import android.app.Activity;

import com.braranex.android.service.channels.TvChannel;
import com.braranex.android.util.TimeUtils;

public final class GuideDataRequest {
	private final TvChannel channel;
	private final long startTimeUtcSec;
	private final long endTimeUtcSec;
	private final ScheduleCallback callback;
	private final Activity activity;
	private boolean cancelled = false;
	
	public GuideDataRequest(TvChannel channel, long startTimeUtcSec, long endTimeUtcSec, ScheduleCallback callback, Activity activity) {
		this.channel = channel;
		this.startTimeUtcSec = startTimeUtcSec;
		this.endTimeUtcSec = endTimeUtcSec;
		this.callback = callback;
		this.activity = activity;
		// a request may span at most 13 hours
		if (endTimeUtcSec - startTimeUtcSec > 46800L) {
			throw new IllegalArgumentException("Time block too long");
		}
	}
	
	public TvChannel getChannel() {
		return channel;
	}

	public long getStartTimeUtcSec() {
		return startTimeUtcSec;
	}

	public long getEndTimeUtcSec() {
		return endTimeUtcSec;
	}

	public void cancel() {
		cancelled = true;
	}
	
	public boolean isCancelled() {
		return cancelled;
	}

	public void deliverResult(final ChannelSchedule schedule) {
		// The flag is read once, before posting, so a cancel that comes after the runnable is
		// queued does not stop it.
		if (!cancelled) {
			if (activity != null) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						callback.onSchedule(schedule, null);
					}
				});
			} else {
				callback.onSchedule(schedule, null);
			}
		}
	}

	@Override
	public String toString() {
		return "GuideDataRequest [channelIndex=" + channel.getIndex() + ", channelId=" + channel.getChannelId() 
				+ ", startTimeUtcSec=" + startTimeUtcSec + "=" + TimeUtils.formatUtcSec(startTimeUtcSec) + ", endTimeUtcSec=" + endTimeUtcSec + "=" + TimeUtils.formatUtcSec(endTimeUtcSec) + "]";
	}
}
