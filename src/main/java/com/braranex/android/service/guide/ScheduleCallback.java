/*
 * Receives a channel's schedule and an error, which is null when there is none.
 */
package com.braranex.android.service.guide;

public interface ScheduleCallback {

    public void onSchedule(ChannelSchedule channelSchedule, Throwable error);
}
