package com.braranex.android.service.analytics;

import com.braranex.android.service.vod.VodEvent;

/**
 * Apart from viewShown, every method only formats a script into a private field and never sends
 * it.
 */
public class OnDemandEventTracker extends BaseEventTracker {

    private String script;

    public void backSelected() {
        script = "EventGateway.OnDemand.page.backSelected();";
    }

    public void contentPlayed(AnalyticsEnums.PlatformType platform, VodEvent event) {
        // The product and provider both come from the same product provider, split by the
        // base-class helpers.
        script = String.format("EventGateway.OnDemand.page.contentPlayed('%s', %b, %b, {product: '%s', provider: '%s', contentIDType: '%s', contentID: '%s', apiHost: '%s'}, {playbackTimestamp: %d});",
                platform, event.isParentalRestricted(), event.isEntitled(),
                getProduct(event.getNetwork().getProductProvider()), getProvider(event.getNetwork().getProductProvider()), AnalyticsEnums.ContentIdType.thePlatform, event.getId(),
                getApiHost(), getPlaybackTimestamp(event));
    }

    public void userScrolled(int verticalOrdinal) {
        script = String.format("EventGateway.OnDemand.page.userScrolled({ordinals: [{type: '%s', vertical: %d}]});",
                AnalyticsEnums.OrdinalType.index, verticalOrdinal);
    }

    public void podScrolled(String podName, int horizontalOrdinal) {
        // Builds the same userScrolled call as userScrolled, but with a pod name and a horizontal
        // ordinal instead of a vertical one.
        script = String.format("EventGateway.OnDemand.page.userScrolled({podName:'%s', ordinals: [{type: '%s', horizontal: %d}]});",
                podName, AnalyticsEnums.OrdinalType.index, horizontalOrdinal);
    }

    public void userSelected(AnalyticsEnums.SelectionAction selectionAction, String viewName, int horizontalOrdinal,
                             int verticalOrdinal, VodEvent event, String podName) {
        // A non-null viewName always wins, and then event may be null; otherwise event must be
        // non-null, because getType is called on it.
        if (viewName != null) {
            script = String.format("EventGateway.OnDemand.page.userSelected('%s', {category: '%s', apiHost: '%s'});", selectionAction, viewName, getApiHost());
        } else if (event.getType() == VodEvent.EventType.EVENT) {
            script = String.format("EventGateway.OnDemand.page.userSelected('%s', {parentallyLocked: %b, entitled: %b, contentMetadata: {contentID: '%s', contentIDType: '%s', apiHost: '%s'}, podName: '%s', ordinals:[{type: '%s', vertical: %d, horizontal: %d}]});",
                    selectionAction, event.isParentalRestricted(), event.isEntitled(), event.getId(),
                    AnalyticsEnums.ContentIdType.thePlatform, getApiHost(), podName, AnalyticsEnums.OrdinalType.index, verticalOrdinal, horizontalOrdinal);
        } else {
            // Any type other than EVENT is reported as a series, so event.getId() goes out as the
            // seriesID.
            script = String.format("EventGateway.OnDemand.page.userSelected('%s', {parentallyLocked: %b, entitled: %b, contentMetadata: {seriesID: '%s', seriesIDType: '%s', apiHost: '%s'}, podName: '%s', ordinals:[{type: '%s', vertical: %d, horizontal: %d}]});",
                    selectionAction, event.isParentalRestricted(), event.isEntitled(), event.getId(),
                    AnalyticsEnums.ContentIdType.thePlatform, getApiHost(), podName, AnalyticsEnums.OrdinalType.index, verticalOrdinal, horizontalOrdinal);
        }
    }

    public void viewClosed(AnalyticsEnums.CloseReason closeReason) {
        script = String.format("EventGateway.OnDemand.viewClosed('%s');", closeReason);
    }

    public void viewShown(String viewName, AnalyticsEnums.PresentationType type, AnalyticsEnums.DisplayType displayType) {

        AnalyticsEvent evt = AnalyticsEvent.create();
        evt.functionName = "OnDemand.viewShown";
        evt.uri = "OnDemand/viewShown";
        // Null turns into "", which AnalyticsEvent treats as unset, so viewName is left out of the
        // JSON.
        evt.viewName = viewName == null ? "" : viewName;
        evt.viewType = type.toString();
        evt.displayType = displayType.toString();
        evt.parentType = "OnDemand";
        Analytics.holder.get().getEventSender().send(evt);
    }


}
