package com.braranex.android.service.guide;

import com.braranex.android.util.AppLog;
import com.braranex.android.util.TimeUtils;

import java.util.ArrayList;

/**
 * Groups requests whose combined window fits in 13 hours. Channel numbers and requests are
 * appended in the same order, so they stay aligned by position.
 */
public final class RequestBlock {
	private static final String TAG = RequestBlock.class.getSimpleName();
	
	private ArrayList<Integer> channelNumbers = new ArrayList<Integer>();
	/**
	 * The bounds start at the extreme values so that the first request's start and end always
	 * replace them.
	 */
	private long minStartTimeUtcSec = Long.MAX_VALUE;
	private long maxEndTimeUtcSec = Long.MIN_VALUE;
	private ArrayList<GuideDataRequest> requests = new ArrayList<GuideDataRequest>();
	
	public boolean addRequest(GuideDataRequest request) {
		// The new bounds are computed before any field changes, so a rejected request leaves the
		// block untouched. Example: a block covering 10:00-18:00 plus a request for 20:00-24:00
		// spans 14 hours (50400 s), which is over 46800, so it is rejected.
		long minStamp = Math.min(request.getStartTimeUtcSec(), minStartTimeUtcSec);
		long maxStamp = Math.max(request.getEndTimeUtcSec(), maxEndTimeUtcSec);
		// a block may span at most 13 hours
		if (maxStamp - minStamp > 46800L) {
			AppLog.debug(TAG, "exceeded MAX_HOURS");
			return false;
		}
		// Duplicate channel numbers are kept, one per request; the service expects channel numbers.
		channelNumbers.add(request.getChannel().getChannelNumber());
		minStartTimeUtcSec = minStamp;
		maxEndTimeUtcSec = maxStamp;
		requests.add(request);
		return true;
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public ArrayList<Integer> getChannelNumbers() {
		return channelNumbers;
	}

	public long getMinStartTimeUtcSec() {
		return minStartTimeUtcSec;
	}

	public long getMaxEndTimeUtcSec() {
		return maxEndTimeUtcSec;
	}
	
	public ArrayList<GuideDataRequest> getRequests() {
		return requests;
	}
	
	/**
	 * Also true for an empty block.
	 */
	public boolean allRequestsCancelled() {
		for( GuideDataRequest request : requests) {
			if (!request.isCancelled()) {
				return false;
			}
		}
		return true;
	}

	@Override
	public String toString() {
		return "RequestBlock [channelIndexList=" + channelNumbers
				+ ", minStartTimeUtcSec=" + minStartTimeUtcSec + "=" + TimeUtils.formatUtcSec(minStartTimeUtcSec) 
				+ ", maxEndTimeUtcSec=" + maxEndTimeUtcSec + "=" + TimeUtils.formatUtcSec(maxEndTimeUtcSec) 
				+ ", request.size()=" + requests.size() + "]";
	}
}
