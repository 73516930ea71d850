/*
 * Reports on-demand browsing and playback. Some methods format EventGateway.OnDemand calls as
 * JavaScript text into the script field. The rest build AnalyticsEvents through event or
 * contentEvent and pass them to send, which hands them to the event sender held by
 * Analytics.holder. event fixes the naming scheme for each event built with it, and contentEvent
 * adds the identity of a VodEvent when one is given.
 */
package com.braranex.android.service.analytics;

import com.braranex.android.service.vod.VodEvent;
import com.braranex.android.service.vod.VodSeasons;

public class OnDemandEventTracker extends BaseEventTracker {

    private String script;

    public void backSelected() {
        script = "EventGateway.OnDemand.page.backSelected();";
    }

    public void contentPlayed(AnalyticsEnums.PlatformType platform, VodEvent event) {
        // Content is labelled with the thePlatform id type. Product, provider, apiHost and the
        // playback timestamp come from BaseEventTracker helpers applied to the event's network and
        // the event itself.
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
        // Reuses the userScrolled call name but adds the pod name and a horizontal ordinal in
        // place of a vertical one.
        script = String.format("EventGateway.OnDemand.page.userScrolled({podName:'%s', ordinals: [{type: '%s', horizontal: %d}]});",
                podName, AnalyticsEnums.OrdinalType.index, horizontalOrdinal);
    }

    public void userSelected(AnalyticsEnums.SelectionAction selectionAction, String viewName, int horizontalOrdinal,
                             int verticalOrdinal, VodEvent event, String podName) {
        // Produces three shapes. A non-null viewName reports a category selection and ignores the
        // event. Otherwise the event's type picks a contentID form for EVENT and a seriesID form
        // for any other type, so event must be non-null whenever viewName is null.
        if (viewName != null) {
            script = String.format("EventGateway.OnDemand.page.userSelected('%s', {category: '%s', apiHost: '%s'});", selectionAction, viewName, getApiHost());
        } else if (event.getType() == VodEvent.EventType.EVENT) {
            script = String.format("EventGateway.OnDemand.page.userSelected('%s', {parentallyLocked: %b, entitled: %b, contentMetadata: {contentID: '%s', contentIDType: '%s', apiHost: '%s'}, podName: '%s', ordinals:[{type: '%s', vertical: %d, horizontal: %d}]});",
                    selectionAction, event.isParentalRestricted(), event.isEntitled(), event.getId(),
                    AnalyticsEnums.ContentIdType.thePlatform, getApiHost(), podName, AnalyticsEnums.OrdinalType.index, verticalOrdinal, horizontalOrdinal);
        } else {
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
        // A null name becomes the empty string, which AnalyticsEvent.writeTo leaves out, so the
        // event is still sent, just without a viewName key.
        evt.viewName = viewName == null ? "" : viewName;
        evt.viewType = type.toString();
        evt.displayType = displayType.toString();
        evt.parentType = "OnDemand";
        Analytics.holder.get().getEventSender().send(evt);
    }

    public void viewShown(AnalyticsEnums.ViewName view, AnalyticsEnums.PresentationType type, AnalyticsEnums.DisplayType displayType,
                          String product, String contentId, AnalyticsEnums.ContentIdType contentIdType) {
        // Sent as "OnDemand.viewShown" like the overload above. The product goes into provider and
        // the id type into contentIDType.
        AnalyticsEvent evt = event("viewShown");
        evt.viewName = view.toString();
        evt.viewType = type.toString();
        evt.displayType = displayType.toString();
        evt.provider = product;
        evt.extraText1 = contentId;
        evt.contentIdType = contentIdType.toString();
        send(evt);
    }

    public void assetSelected(AnalyticsEnums.TrackingTrigger trigger, VodEvent event, int verticalOrdinal) {
        AnalyticsEvent evt = contentEvent("assetSelected", event);
        evt.triggeredBy = trigger.toString();
        evt.extraInt = verticalOrdinal;
        send(evt);
    }

    public void seasonSelected(VodSeasons season, AnalyticsEnums.TrackingTrigger trigger) {
        AnalyticsEvent evt = event("seasonSelected");
        evt.triggeredBy = trigger.toString();
        evt.extraText1 = season.getName();
        evt.extraInt = season.getNumber();
        send(evt);
    }

    public void watchOnTvSelected(long assetId, String providerAssetId) {
        // Reported under the contentPlayed name with the TV platform in extraText1. The asset id
        // is marked present, so contentID is written even when it is 0.
        AnalyticsEvent evt = event("contentPlayed");
        evt.extraText1 = AnalyticsEnums.PlatformType.TV.toString();
        evt.contentId = assetId;
        evt.hasContentId = true;
        evt.contentIdType = AnalyticsEnums.ContentIdType.thePlatform.toString();
        evt.providerAssetId = providerAssetId;
        send(evt);
    }

    public void trackCaptionsToggled(boolean enabled) {
        AnalyticsEvent evt = event("captionsToggled");
        // The toggle is reported in the state key as "on" or "off".
        evt.state = enabled ? "on" : "off";
        send(evt);
    }

    public void trackPauseToggled(boolean paused, AnalyticsEnums.TrackingTrigger trigger, int positionSec) {
        // One method covers both directions: true gives "OnDemand.playbackPaused" and false gives
        // "OnDemand.playbackResumed".
        AnalyticsEvent evt = event(paused ? "playbackPaused" : "playbackResumed");
        evt.triggeredBy = trigger.toString();
        evt.extraLong1 = positionSec;
        send(evt);
    }

    public void trackSeek(int positionSec, Boolean scrubbingEnabled, AnalyticsEnums.SelectionAction action) {
        AnalyticsEvent evt = event("playbackSeek");
        evt.extraLong1 = positionSec;
        // The nullable Boolean gives three outcomes: null leaves scrubbingEnabled out, TRUE writes
        // true and FALSE writes false.
        evt.scrubbingEnabled = Boolean.TRUE.equals(scrubbingEnabled);
        evt.hasScrubbingEnabled = scrubbingEnabled != null;
        evt.extraText1 = action.toString();
        send(evt);
    }

    public void trackStreamStart(String url, boolean scrubbingEnabled, String protection, String format, String product) {
        AnalyticsEvent evt = event("streamStarted");
        // Replaces the "OnDemand" parent set by event with the caller's product.
        evt.parentType = product;
        evt.contentUri = url;
        evt.streamUrl = url;
        evt.scrubbingEnabled = scrubbingEnabled;
        evt.hasScrubbingEnabled = true;
        evt.contentProtection = protection;
        evt.contentFormat = format;
        send(evt);
    }

    public void trackPlayerInfo(int bitrate, VodEvent event, String title) {
        AnalyticsEvent evt = contentEvent("playerInfo", event);
        evt.title = title;
        evt.extraLong2 = bitrate;
        evt.hasBitRate = true;
        send(evt);
    }

    public void trackVodEvent(AnalyticsEnums.TrackingTrigger trigger, int playTimeSec, VodEvent event, int positionSec, String assetId) {
        // With a null event the content fields stay unset, and only the trigger, timings and asset
        // id are filled.
        AnalyticsEvent evt = contentEvent("playbackEvent", event);
        evt.triggeredBy = trigger.toString();
        evt.extraLong1 = playTimeSec;
        evt.extraLong3 = positionSec;
        evt.providerAssetId = assetId;
        send(evt);
    }

    public void trackBufferingStarted(int positionSec) {
        AnalyticsEvent evt = event("bufferingStarted");
        evt.extraLong1 = positionSec;
        send(evt);
    }

    public void trackBufferingEnded() {
        send(event("bufferingEnded"));
    }

    public void trackBitrateChange(int bitrate, int positionSec) {
        AnalyticsEvent evt = event("bitrateChanged");
        evt.extraLong2 = bitrate;
        evt.hasBitRate = true;
        evt.extraLong1 = positionSec;
        send(evt);
    }

    /**
     * Example: "bufferingStarted" yields the functionName "OnDemand.bufferingStarted" and the uri
     * "OnDemand/bufferingStarted", with parentType "OnDemand" until a caller replaces it.
     */
    private AnalyticsEvent event(String name) {
        AnalyticsEvent evt = AnalyticsEvent.create();
        evt.functionName = "OnDemand." + name;
        evt.uri = "OnDemand/" + name;
        evt.parentType = "OnDemand";
        return evt;
    }

    private AnalyticsEvent contentEvent(String name, VodEvent event) {
        AnalyticsEvent evt = event(name);
        // A null VodEvent is allowed and simply leaves contentID, contentIDType, title and apiHost
        // out of the JSON.
        if (event != null) {
            evt.contentId = event.getId();
            evt.hasContentId = true;
            evt.contentIdType = AnalyticsEnums.ContentIdType.thePlatform.toString();
            evt.title = event.getTitle();
            evt.apiHost = getApiHost();
        }
        return evt;
    }

    /**
     * Each event built by event or contentEvent leaves this class through this method.
     */
    private void send(AnalyticsEvent evt) {
        Analytics.holder.get().getEventSender().send(evt);
    }
}
