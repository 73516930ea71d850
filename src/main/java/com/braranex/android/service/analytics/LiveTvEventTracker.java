package com.braranex.android.service.analytics;

public class LiveTvEventTracker extends BaseEventTracker {

    public void viewShown(AnalyticsEnums.ViewName view, AnalyticsEnums.PresentationType type, AnalyticsEnums.DisplayType displayType) {

        // This event gets the default timestamp and inHome values, because only the fields set
        // here are filled in.
        AnalyticsEvent evt = AnalyticsEvent.create();
        evt.functionName = "LiveTV.viewShown";
        evt.uri = "LiveTV/viewShown";
        evt.viewName = view.toString();
        evt.viewType = type.toString();
        evt.displayType = displayType.toString();
        evt.parentType = "LiveTV";
        Analytics.holder.get().getEventSender().send(evt);
    }

    /**
     * A null filterName passes the != "" check, so it reaches the JSON writer as null.
     */
    public void filterSelected(String filterName) {
        final AnalyticsEvent evt = AnalyticsEvent.create();
        evt.functionName = "LiveTV.filterSelected";
        evt.uri = "LiveTV/filterSelected";
        evt.parentType = "LiveTV";
        evt.filterName = filterName;
        Analytics.holder.get().getEventSender().send(evt);
    }
}
