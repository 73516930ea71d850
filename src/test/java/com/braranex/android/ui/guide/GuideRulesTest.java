/*
 * Checks the plain rules beneath the guide, building every input directly. These are TimeUtils'
 * half-hour and local-day arithmetic, the 13-hour limit on a single GuideDataRequest and on a
 * RequestBlock, show lookup and gap finding in ChannelSchedule, the mapping from the filter
 * strings to ChannelFilter values, and WheelView's clamping and change events. Channels and shows
 * come from JSON through the channel and show helpers at the end. Every time value is written as
 * an offset from T, so each expected number can be read off T's position within its half hour,
 * hour and local day.
 */
package com.braranex.android.ui.guide;

import android.widget.TextView;

import com.BHTV.R;
import com.braranex.android.service.channels.ChannelService;
import com.braranex.android.service.channels.TvChannel;
import com.braranex.android.service.guide.ChannelSchedule;
import com.braranex.android.service.guide.GuideDataRequest;
import com.braranex.android.service.guide.GuideShow;
import com.braranex.android.service.guide.RequestBlock;
import com.braranex.android.service.guide.TimeRange;
import com.braranex.android.ui.wheel.OnWheelChangeListener;
import com.braranex.android.ui.wheel.WheelAdapter;
import com.braranex.android.ui.wheel.WheelView;
import com.braranex.android.util.TimeUtils;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The rules the guide jobs rest on: time slots, request windows, schedules, filters and wheels.
 */
@RunWith(RobolectricTestRunner.class)
public class GuideRulesTest {

    /**
     * A fixed zone keeps day boundaries and formatted times independent of the machine running the
     * tests.
     */
    private static final TimeZone CHICAGO = TimeZone.getTimeZone("America/Chicago");
    // 2026-03-02 15:47:10 UTC = 09:47:10 in Chicago (CST, -6 h)
    private static final long T = 1772466430L;

    @Test
    public void timeSlotsAreHalfHoursAndLocalDays() {
        // T is 17 min 10 s past a half hour, so the floor drops those 1030 s. Chicago's offset is
        // a whole number of hours, so UTC and local half hours line up.
        assertEquals(T - 17 * 60 - 10, TimeUtils.floorToHalfHour(T));
        assertEquals(T - 17 * 60 - 10 + 1800, TimeUtils.roundToHalfHour(T));
        // the grid's left edge sits 120 s before a half hour; its display time is that half hour
        assertEquals(TimeUtils.floorToHalfHour(T), TimeUtils.roundToHalfHour(TimeUtils.floorToHalfHour(T) - 120));
        // local midnight in Chicago is 06:00 UTC
        long dayStart = TimeUtils.getDayStart(T, CHICAGO);
        // At UTC-6, local midnight falls 6 h into the UTC day, so dayStart mod 86400 is 21600.
        assertEquals(6 * 3600, dayStart % 86400);
        // T's local time of day is 9 h 47 min 10 s, which is 35230 s, so the day start lies that
        // far before T.
        assertEquals(T - (9 * 3600 + 47 * 60 + 10), dayStart);
        // The last second of the local day, dayStart + 86399, still has the same day index.
        assertEquals(TimeUtils.getDayIndex(dayStart, CHICAGO), TimeUtils.getDayIndex(dayStart + 86399, CHICAGO));
        // One second later the index steps up by exactly one.
        assertEquals(TimeUtils.getDayIndex(dayStart, CHICAGO) + 1, TimeUtils.getDayIndex(dayStart + 86400, CHICAGO));
        // hourStart drops the 47 min 10 s (2830 s) past the local hour.
        assertEquals(T - 47 * 60 - 10, TimeUtils.hourStart(T, CHICAGO));
        // The formatted string has 12 digits: local year, month, day, hour and minute, with the
        // seconds dropped.
        assertEquals("202603020947", TimeUtils.formatDateTime(T, CHICAGO));
        // formatTime uses a 12-hour clock with AM/PM and no leading zero on the hour.
        assertEquals("9:47 AM", TimeUtils.formatTime(T, CHICAGO));
        // The argument is a count of seconds: 3723 = 1 h + 2 min + 3 s. Minutes and seconds are
        // padded to two digits.
        assertEquals("1:02:03", TimeUtils.formatTimestamp(3723));
    }

    @Test
    public void guideDataRequestsSpanAtMostThirteenHours() {
        TvChannel channel = channel(702, 5);
        // Exactly 46800 s (13 h) is accepted. The last two arguments may be null.
        new GuideDataRequest(channel, T, T + 46800, null, null);
        // The AssertionError is not an IllegalArgumentException, so it escapes the catch and fails
        // the test if the constructor returns.
        try {
            new GuideDataRequest(channel, T, T + 46801, null, null);
            throw new AssertionError("a 13 h + 1 s request was accepted");
        } catch (IllegalArgumentException expected) {
            // the service refuses it
        }
    }

    @Test
    public void requestBlocksGroupWithinThirteenHoursAndSendChannelNumbers() {
        RequestBlock block = new RequestBlock();
        // The first request opens the block's window at T..T+7200.
        assertTrue(block.addRequest(new GuideDataRequest(channel(702, 5), T, T + 7200, null, null)));
        // This request ends at T+46800, which widens the window to exactly 13 h, still allowed.
        assertTrue(block.addRequest(new GuideDataRequest(channel(4, 0), T + 36000, T + 46800, null, null)));
        // On its own this request is only 6801 s long, but adding it would stretch the window to
        // 13 h + 1 s. It is refused, and its channel number is not added.
        assertFalse(block.addRequest(new GuideDataRequest(channel(9, 1), T + 40000, T + 46801, null, null)));
        // The numbers come back in the order the requests were added. The second argument to
        // channel (5, 0) is not part of what is sent.
        List<Integer> sent = block.getChannelNumbers();
        assertEquals(2, sent.size());
        assertEquals(702, (int) sent.get(0));
        assertEquals(4, (int) sent.get(1));
        assertEquals(T, block.getMinStartTimeUtcSec());
        assertEquals(T + 46800, block.getMaxEndTimeUtcSec());
    }

    @Test
    public void schedulesFindShowsAndGaps() {
        // The constructor argument is not used by these checks.
        ChannelSchedule schedule = new ChannelSchedule(0);
        schedule.addShow(show(702, T, 30, "A"));
        schedule.addShow(show(702, T + 3600, 60, "C"));
        // B is added after C, out of time order, and the lookups below still find it.
        schedule.addShow(show(702, T + 1800, 30, "B"));
        // Duration is in minutes, so A covers T..T+1800.
        assertEquals("A", schedule.getShowAt(T + 10).getTitle());
        // At T+1800 B is found, not A: a show's end is exclusive and its start is inclusive.
        assertEquals("B", schedule.getShowAt(T + 1800).getTitle());
        // C runs from T+3600 for 60 min, to T+7200. T+7199 is its last second.
        assertEquals("C", schedule.getShowAt(T + 7199).getTitle());
        // No show covers the first second after C ends.
        assertNull(schedule.getShowAt(T + 7200));
        // getGaps returns a single TimeRange, which is empty when the shows cover the whole span
        // without a hole.
        assertTrue(schedule.getGaps(T, T + 7200).isEmpty());
        // Only the last hour, T+7200..T+10800, is uncovered.
        TimeRange gap = schedule.getGaps(T, T + 10800);
        assertEquals(T + 7200, gap.getStart());
        assertEquals(T + 10800, gap.getEnd());
    }

    @Test
    public void everyFilterTextNamesAFilter() {
        String[] texts = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.channel_filter_array);
        // The array holds one text per filter constant.
        assertEquals(ChannelService.ChannelFilter.values().length, texts.length);
        // The first text in the array stands for All.
        assertEquals(ChannelService.ChannelFilter.All, ChannelService.ChannelFilter.getByAlernateString(texts[0]));
        for (String text : texts) {
            // The text itself is the assertion message, so a failure names the string that matched
            // nothing.
            assertNotNull(text, ChannelService.ChannelFilter.getByAlernateString(text));
        }
        // The two named strings must map to their own filters, whatever their position in the
        // array.
        assertEquals(ChannelService.ChannelFilter.Favorites, ChannelService.ChannelFilter.getByAlernateString(
                RuntimeEnvironment.getApplication().getString(R.string.favorites)));
        assertEquals(ChannelService.ChannelFilter.All, ChannelService.ChannelFilter.getByAlernateString(
                RuntimeEnvironment.getApplication().getString(R.string.all_channels)));
    }

    @Test
    public void wheelsClampAndReportEveryChange() {
        WheelView wheel = new WheelView(RuntimeEnvironment.getApplication());
        // The list is final so the anonymous listener can add to it.
        final List<String> changes = new ArrayList<String>();
        wheel.addChangingListener(new OnWheelChangeListener() {
            @Override
            public void onChanged(WheelView w, int oldValue, int newValue) {
                // Each change is recorded as "old>new", so the whole sequence can be compared as
                // one string.
                changes.add(oldValue + ">" + newValue);
            }
        });
        wheel.setViewAdapter(new WheelAdapter() {
            @Override
            public int getItemCount() {
                // Four items mean the valid indexes are 0..3.
                return 4;
            }

            @Override
            public android.view.View getItemView(int index, android.view.View cachedView, android.view.ViewGroup parent) {
                TextView view = new TextView(parent.getContext());
                view.setText(getItemText(index));
                return view;
            }

            @Override
            public android.view.View getEmptyItemView(android.view.View cachedView, android.view.ViewGroup parent) {
                return new TextView(parent.getContext());
            }

            @Override
            public String getItemText(int index) {
                return "item" + index;
            }
        });
        // The wheel starts at 0, so this reports 0>2.
        wheel.setCurrentItem(2);
        // 9 is clamped to the last index, 3, which reports 2>3.
        wheel.setCurrentItem(9);
        // -1 is clamped to 0, which reports 3>0.
        wheel.setCurrentItem(-1);
        // The wheel is already at 0, so no event fires. Only a real change is reported, which is
        // why the list holds three entries.
        wheel.setCurrentItem(0);
        assertEquals(0, wheel.getCurrentItem());
        assertEquals("[0>2, 2>3, 3>0]", changes.toString());
        // the middle row holds the current item
        assertEquals("item0", ((TextView) wheel.getChildAt(2)).getText().toString());
    }

    /**
     * Gson fills the TvChannel fields by name from JSON, so no constructor is needed. The call
     * sign is "C" followed by the number.
     */
    static TvChannel channel(int number, int index) {
        return new Gson().fromJson("{\"channelId\":" + number + ",\"callSign\":\"C" + number + "\",\"index\":" + index + "}", TvChannel.class);
    }

    /**
     * gmTime is the start in epoch seconds and duration is in minutes. icons is an empty array
     * rather than absent.
     */
    static GuideShow show(int channelId, long start, int minutes, String title) {
        return new Gson().fromJson("{\"channelId\":" + channelId + ",\"gmTime\":" + start + ",\"duration\":" + minutes
                + ",\"title\":\"" + title + "\",\"icons\":[]}", GuideShow.class);
    }
}
