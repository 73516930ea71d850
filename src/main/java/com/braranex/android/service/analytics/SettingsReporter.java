/*
 * Reports settings-screen analytics by building AnalyticsEvent objects and passing them to the
 * shared event sender from Analytics.holder. Sign-out is the one path that does more: after
 * sending its event, it stops the StartupHelper thread and waits briefly for it to end.
 */
package com.braranex.android.service.analytics;

import com.braranex.android.service.channels.TvChannel;
import com.braranex.android.service.stb.Stb;

/*
 * Outlets for Settings event tracker events
 */
public class SettingsReporter extends BaseEventTracker {
    private String script;

    public void sendClosedCaptioningToggled(boolean closedCaptioningActive) {
        this.script = String.format("EventGateway.Settings.closedCaptioning.closedCaptioningToggled(%b);", closedCaptioningActive);
    }

    public void sendStbRenamed(String deviceNickname) {
        this.script = String.format("EventGateway.Settings.devices.STBRenamed('%s');", deviceNickname);
    }

    public void sendStbSelected(Stb stb, int index) {
        this.script = String.format("EventGateway.Settings.devices.STBSelected(" +
                        "%b, '%s', '%s', '%s', {ordinals: [{type: '%s', vertical: %d}]});",
                stb.isDvr(),
                stb.getName(),
                AnalyticsEnums.DeviceIdType.MacAddress,
                stb.getMacAddress(),
                AnalyticsEnums.OrdinalType.index,
                index);
    }

    public void sendFavoriteToggled(TvChannel tvChannel, boolean b) {
        this.script = String.format("EventGateway.Settings.favorites.favoriteToggled(" +
                        "'%s', '%s', %b);",
                AnalyticsEnums.ChannelIdType.ServiceID,
                tvChannel.getChannelId(),
                b);
    }

    /**
     * The confirmed event is handed to the sender first. The startup thread is then flagged to
     * stop, woken, and joined, in that order.
     */
    public void sendSignOut() {

        AnalyticsEvent analyticsEvent = AnalyticsEvent.create();
        analyticsEvent.functionName = "Settings.signOut.confirmed";
        analyticsEvent.uri = "Settings/signOut/confirmed";
        analyticsEvent.parentType = "Settings";

        Analytics.holder.get().getEventSender().send(analyticsEvent);

        StartupHelper.INSTANCE.getThread().setStopping(true);
        // The stop flag is set before wake(), so whatever the thread does on waking can already
        // see it.
        StartupHelper.INSTANCE.getThread().wake();
        try {
            // Waits at most 1000 ms. If the thread is still alive after that, sign-out returns
            // anyway, and an interrupt ends the wait early with only a printed stack trace.
            StartupHelper.INSTANCE.getThread().join(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * All three enums must be non-null, since each is stored as its toString() name alongside the
     * fixed "Settings" parent type.
     */
    public void sendViewShown(AnalyticsEnums.ViewName viewName, AnalyticsEnums.PresentationType type, AnalyticsEnums.DisplayType display) {

        AnalyticsEvent analyticsEvent = AnalyticsEvent.create();
        analyticsEvent.functionName = "Settings.viewShown";
        analyticsEvent.uri = "Settings/viewShown";
        analyticsEvent.viewName = viewName.toString();
        analyticsEvent.viewType = type.toString();
        analyticsEvent.displayType = display.toString();
        analyticsEvent.parentType = "Settings";

        Analytics.holder.get().getEventSender().send(analyticsEvent);
    }

    public void sendViewClosed(AnalyticsEnums.CloseReason closeReason) {
        this.script = String.format("EventGateway.Settings.viewClosed('%s');", closeReason.toString());
    }

    public void sendChannelListScrolled(int index) {
        this.script = String.format("EventGateway.Settings.favorites.channelListScrolled(" +
                        "{ordinals: [{type: '%s', vertical: %d}]});",
                AnalyticsEnums.OrdinalType.index,
                index);
    }

    /**
     * The caller supplies all three fields and none is checked, so a null reaches the event as is.
     */
    public void sendEvent(String functionName, String uri, String parentType) {
        AnalyticsEvent analyticsEvent = AnalyticsEvent.create();
        analyticsEvent.functionName = functionName;
        analyticsEvent.uri = uri;
        analyticsEvent.parentType = parentType;

        Analytics.holder.get().getEventSender().send(analyticsEvent);
    }
}
