/*
 * Reports live-TV views, filters, stream starts and playback ends as AnalyticsEvents sent through
 * the event sender held by Analytics.holder. Both end-of-playback methods share playbackEvent,
 * which fills the LiveTV names, the position in seconds and, when a channel is given, its details.
 * The two methods differ only in the trigger and the played time.
 */
package com.braranex.android.service.analytics;

import com.braranex.android.service.livestreaming.StreamingChannel;

public class LiveTvEventTracker extends BaseEventTracker {

    public void viewShown(AnalyticsEnums.ViewName view, AnalyticsEnums.PresentationType type, AnalyticsEnums.DisplayType displayType) {

        AnalyticsEvent evt = AnalyticsEvent.create();
        evt.functionName = "LiveTV.viewShown";
        evt.uri = "LiveTV/viewShown";
        evt.viewName = view.toString();
        evt.viewType = type.toString();
        evt.displayType = displayType.toString();
        evt.parentType = "LiveTV";
        Analytics.holder.get().getEventSender().send(evt);
    }

    public void filterSelected(String filterName) {
        final AnalyticsEvent evt = AnalyticsEvent.create();
        evt.functionName = "LiveTV.filterSelected";
        evt.uri = "LiveTV/filterSelected";
        evt.parentType = "LiveTV";
        evt.filterName = filterName;
        Analytics.holder.get().getEventSender().send(evt);
    }

    /**
     * A live stream started: its URL, whether it can be scrubbed, its protection ("SecureMedia" or
     * "AES"), format ("HLS") and product ("LiveTV").
     */
    public void reportStreamStarted(String url, boolean scrubbingEnabled, String protection, String format, String product) {
        AnalyticsEvent evt = AnalyticsEvent.create();
        evt.functionName = "LiveTV.streamStarted";
        evt.uri = "LiveTV/streamStarted";
        // The parent is the caller's product rather than a fixed "LiveTV". The URL fills both
        // contentUri and streamUrl.
        evt.parentType = product;
        evt.contentUri = url;
        evt.streamUrl = url;
        evt.scrubbingEnabled = scrubbingEnabled;
        // Set unconditionally, so scrubbingEnabled is written even when it is false.
        evt.hasScrubbingEnabled = true;
        evt.contentProtection = protection;
        evt.contentFormat = format;
        Analytics.holder.get().getEventSender().send(evt);
    }

    /**
     * A live stream ended: what ended it, the seconds played, the channel and the player position
     * in ms.
     */
    public void trackPlaybackEnded(AnalyticsEnums.TrackingTrigger trigger, long playedSec, StreamingChannel channel, int positionMs) {
        AnalyticsEvent evt = playbackEvent("LiveTV.playbackEnded", "LiveTV/playbackEnded", channel, positionMs);
        evt.triggeredBy = trigger.toString();
        evt.extraLong1 = playedSec;
        Analytics.holder.get().getEventSender().send(evt);
    }

    /**
     * A live stream came to its end by itself, at the player position in ms.
     */
    public void trackPlaybackStopped(int positionMs, StreamingChannel channel) {
        // Uses the same function name and uri as trackPlaybackEnded. Only the streamEnd trigger
        // and the missing played time tell the two apart.
        AnalyticsEvent evt = playbackEvent("LiveTV.playbackEnded", "LiveTV/playbackEnded", channel, positionMs);
        evt.triggeredBy = AnalyticsEnums.TrackingTrigger.streamEnd.toString();
        Analytics.holder.get().getEventSender().send(evt);
    }

    private AnalyticsEvent playbackEvent(String functionName, String uri, StreamingChannel channel, int positionMs) {
        AnalyticsEvent evt = AnalyticsEvent.create();
        evt.functionName = functionName;
        evt.uri = uri;
        evt.parentType = "LiveTV";
        // Integer division truncates, so 90,500 ms becomes 90 seconds and anything under 1000 ms
        // becomes 0. The 0 is still written because the flag is set.
        evt.playbackTimestamp = positionMs / 1000;
        evt.hasPlaybackTimestamp = true;
        // Without a channel none of these fields are set, so channelID, networkName,
        // providerAssetId and title are all left out of the JSON.
        if (channel != null) {
            evt.channelId = channel.getChannelNumberInt();
            evt.hasChannelId = true;
            // Here the id is the channel number, and channelIdType says so with "channelNumber"
            // rather than an enum constant. The TMS id goes into providerAssetId.
            evt.channelIdType = "channelNumber";
            evt.networkName = channel.getNetworkName();
            evt.providerAssetId = channel.getTmsId();
            evt.availableOutOfHome = channel.isAvailableOutOfHome();
            // With no current show, the title stays the empty string and is omitted.
            evt.title = channel.getNowShow() != null ? channel.getNowShow().getTitle() : "";
        }
        return evt;
    }
}
