package com.braranex.android.service.guide;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Shows kept sorted by start time, one per start time, so binary search works.
 */
public class ChannelSchedule {

    private static final String logTag = ChannelSchedule.class.getSimpleName();
    private int capacity;
    private ArrayList<GuideShow> shows;

    public ChannelSchedule(int capacity) {
        this.capacity = capacity;
        shows = new ArrayList<GuideShow>();
    }

    /**
     * A show with the same start time replaces the old one, keeping start times unique.
     */
    public synchronized void addShow(GuideShow show) {
        synchronized (shows) {
            int index = binarySearchShow(show);
            if (index >= 0) {
                // if exists then replace
                shows.set(index, show);
            } else {
                // if not found insert at -(index) - 1
                index = -(index + 1);
                shows.add(index, show);
            }
        }
    }

    private int indexOfTime(final long targetTimeUtcSec) {
        // Probe show that only answers a start time, so the same comparator can search by time.
        int idx = binarySearchShow(new GuideShow() {
            @Override
            public long getGmTimeSec() {
                return targetTimeUtcSec;
            }
        });
        return idx;
    }

    private int binarySearchShow(GuideShow show) {
        // find index of show with given start time or insertion point
        int index = Collections.binarySearch(shows, show, new Comparator<GuideShow>() {
            @Override
            public int compare(GuideShow s1, GuideShow s2) {
                return compareStartTimes(s1, s2);
            }

            public int compareStartTimes(GuideShow s1, GuideShow s2) {
                // Subtracting then casting to int can overflow when start times are more than
                // about 68 years apart.
                return (int)(s1.getGmTimeSec() - s2.getGmTimeSec());
            }

        });
        return index;
    }

    /**
     * Returns the index of the show airing at the time, or -1. Example: a show starting at 100
     * lasting 60 seconds matches times 100 to 159; at 160 only a show starting exactly then
     * matches.
     */
    int findShowIndexAt(long targetTimeUtcSec) {
        if (shows.size() > 0) {
            int idx = indexOfTime(targetTimeUtcSec); // idx >= 0 OR -(idx) - 1 is the insertion point
            if (idx < 0) {
                // target time is not a start time of any show
                idx = -idx - 1;  // insertion point
                if (idx > 0) {
                    GuideShow s = shows.get(idx - 1);
                    if (s.getGmEndTimeSec() > targetTimeUtcSec) {
                        idx--; // ends in future, select the show before the insertion point
                    }
                }
                // Past the last show with no covering predecessor.
                if (idx == shows.size()) {
                    // no show airing at the target time
                    idx = -1;
                }
            }
            return idx;
        } else {
            return -1;
        }
    }

    public GuideShow getShowAt(long targetTimeUtcSec) {
        int index = findShowIndexAt(targetTimeUtcSec);
        if (index < 0) return null;
        return shows.get(index);
    }

    /**
     * Shallow copy: the list is new, but the GuideShow objects are shared.
     */
    public synchronized ArrayList<GuideShow> copyShows() {
        return (ArrayList<GuideShow>) shows.clone();
    }

    /**
     * Returns one range from the first gap start to the last gap end, as far as TimeRange.extend
     * merges; covered time between gaps is inside it.
     */
    public synchronized TimeRange getGaps(long targetStartTimeUtcSec, long targetEndTimeUtcSec) {

        TimeRange rangeGaps = new TimeRange();

        // Find first show at given start time
        int index = findShowIndexAt(targetStartTimeUtcSec);
        // If none, the entire range is a gap
        if (index == -1) {
            rangeGaps.extend(targetStartTimeUtcSec, targetEndTimeUtcSec);
        } else {

            GuideShow previous = shows.get(index);

            // If the show starts after the range start, the time before it is a gap
            if (previous.getGmTimeSec() > targetStartTimeUtcSec) {
                // Example: range 0 to 500, first show starting at 100 gives a gap of 0 to 100.
                rangeGaps.extend(targetStartTimeUtcSec, Math.min(previous.getGmTimeSec(), targetEndTimeUtcSec));
            }

            // Rest of the range is covered
            if (previous.getGmEndTimeSec() >= targetEndTimeUtcSec) {
                return rangeGaps;
            }

            // Look for consecutive shows till end of range
            while (++index < shows.size()) {

                GuideShow current = shows.get(index);

                // Add any gaps
                if (current.getGmTimeSec() > previous.getGmEndTimeSec()) {
                    rangeGaps.extend(previous.getGmEndTimeSec(), Math.min(current.getGmTimeSec(), targetEndTimeUtcSec));
                }
                // Rest of the range is covered
                if (current.getGmEndTimeSec() >= targetEndTimeUtcSec) {
                    return rangeGaps;
                }
                // Move to next current
                previous = current;
            }

            // Add final gap if any
            if (previous.getGmEndTimeSec() < targetEndTimeUtcSec) {
                rangeGaps.extend(previous.getGmEndTimeSec(), targetEndTimeUtcSec);
            }
        }
        return rangeGaps;
    }

}
