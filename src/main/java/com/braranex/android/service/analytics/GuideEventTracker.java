/*
 * Reports program-guide activity. viewShown sends an AnalyticsEvent with the parent "Guide"
 * through the event sender held by Analytics.holder. The remaining methods format
 * EventGateway.Guide calls as JavaScript text into the script field, each replacing the last.
 */
package com.braranex.android.service.analytics;

import com.braranex.android.service.BroadcastShowKey;
import com.braranex.android.service.channels.TvChannel;

public class GuideEventTracker extends BaseEventTracker {

    private String script;

    public void channelFavoriteToggled(boolean isFavorite, AnalyticsEnums.ChannelIdType idType, TvChannel channel) {
        // The id type comes from the caller, unlike programSelected and trackChannelTune, which
        // always say ServiceID.
        script = String.format("EventGateway.Guide.page.channelFavoriteToggled(%b, '%s', '%s');",
                isFavorite, idType, channel.getChannelId());
    }

    public void filterApplied(AnalyticsEnums.GuideFilter filter) {
        script = String.format("EventGateway.Guide.page.filterApplied('%s');", filter.toString());
    }

    public void programSelected(TvChannel channel, BroadcastShowKey showKey, int verticalOrdinal) {
        // The channel id comes from the show key's service id, not from the TvChannel argument,
        // and the selection action is always click.
        script = String.format("EventGateway.Guide.page.programSelected('%s', new Date('%s'), {channelIDType: '%s', channelID: '%s'}, {ordinals:[{type: '%s', vertical: %d}]});",
                AnalyticsEnums.SelectionAction.click, formatGmTime(showKey.getGmTimeSec()),
                AnalyticsEnums.ChannelIdType.ServiceID, showKey.getServiceId(), AnalyticsEnums.OrdinalType.index, verticalOrdinal);
    }

    public void viewShown(AnalyticsEnums.ViewName view, AnalyticsEnums.PresentationType type, AnalyticsEnums.DisplayType displayType) {

        AnalyticsEvent evt = AnalyticsEvent.create();
        evt.functionName = "Guide.viewShown";
        evt.uri = "Guide/viewShown";
        evt.viewName = view.toString();
        evt.viewType = type.toString();
        evt.displayType = displayType.toString();
        evt.parentType = "Guide";
        Analytics.holder.get().getEventSender().send(evt);
    }

    public void viewClosed(AnalyticsEnums.CloseReason closeReason) {
        // The close reason prints as its enum name, for example viewClosed('userViewInteraction').
        script = String.format("EventGateway.Guide.viewClosed('%s');", closeReason.toString());
    }

    public void userJumped(long gmtTimeSec) {
        // The jump target, in GMT seconds, goes through formatGmTime into a Date constructor.
        script = String.format("EventGateway.Guide.page.userJumped(new Date('%s'));", formatGmTime(gmtTimeSec));
    }

    public void trackChannelTune(int channelId) {
        // Example: channel 702 gives channelTuned({channelIDType: 'ServiceID', channelID: '702'}).
        script = String.format("EventGateway.Guide.page.channelTuned({channelIDType: '%s', channelID: '%s'});",
                AnalyticsEnums.ChannelIdType.ServiceID, channelId);
    }

    public void trackTuneResult(boolean success) {
        // %b prints the flag as true or false, for example tuneResult(false).
        script = String.format("EventGateway.Guide.page.tuneResult(%b);", success);
    }


}
