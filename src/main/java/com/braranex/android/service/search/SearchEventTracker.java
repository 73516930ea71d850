/*
 * Builds search-screen analytics events and sends each one at once through the shared Analytics
 * event sender. Every public method starts from createEvent, which names the event and tags it as
 * a Search event, then fills in the fields that kind of event carries. extraInt is shared: it
 * holds the result count for views and the vertical position for scrolling and selection.
 */
package com.braranex.android.service.search;

import com.braranex.android.service.analytics.Analytics;
import com.braranex.android.service.analytics.AnalyticsEnums;
import com.braranex.android.service.analytics.AnalyticsEvent;
import com.braranex.android.service.analytics.BaseEventTracker;
import com.braranex.android.service.vod.VodEvent;

/*
 * Outlets for Search event tracker events
 */
public class SearchEventTracker extends BaseEventTracker {

    /**
     * Prefixes the event name in two forms; for example "search" gives functionName
     * "Search.search" and uri "Search/search".
     */
    private AnalyticsEvent createEvent(String name) {
        AnalyticsEvent evt = AnalyticsEvent.create();
        evt.functionName = "Search." + name;
        evt.uri = "Search/" + name;
        evt.parentType = "Search";
        return evt;
    }

    public void trackView(AnalyticsEnums.ViewName view, AnalyticsEnums.PresentationType type, AnalyticsEnums.DisplayType displayType) {
        // A view shown without a count is reported with a count of 0.
        trackViewWithCount(view, type, displayType, 0);
    }

    /**
     * The count is the number of results shown in the view.
     */
    public void trackViewWithCount(AnalyticsEnums.ViewName view, AnalyticsEnums.PresentationType type, AnalyticsEnums.DisplayType displayType, int count) {
        AnalyticsEvent evt = createEvent("viewShown");
        // Each enum argument is turned into text with toString, so none may be null.
        evt.viewName = view.toString();
        evt.viewType = type.toString();
        evt.displayType = displayType.toString();
        evt.extraInt = count;
        Analytics.holder.get().getEventSender().send(evt);
    }

    public void trackViewClosed(AnalyticsEnums.CloseReason closeReason) {
        AnalyticsEvent evt = createEvent("viewClosed");
        evt.closedBy = closeReason.toString();
        Analytics.holder.get().getEventSender().send(evt);
    }

    public void trackSearch(AnalyticsEnums.FilterKind filterKind, String query, AnalyticsEnums.ProductType productType) {
        AnalyticsEvent evt = createEvent("search");
        evt.searchType = filterKind.toString();
        evt.searchTerm = query;
        evt.contentType = productType.toString();
        Analytics.holder.get().getEventSender().send(evt);
    }

    public void trackFilterSelected(String filterName) {
        AnalyticsEvent evt = createEvent("filterSelected");
        evt.filterName = filterName;
        Analytics.holder.get().getEventSender().send(evt);
    }

    public void trackScrollPosition(int verticalOrdinal) {
        AnalyticsEvent evt = createEvent("userScrolled");
        // The vertical ordinal goes into extraInt, the same field that views use for their result
        // count.
        evt.extraInt = verticalOrdinal;
        Analytics.holder.get().getEventSender().send(evt);
    }

    public void trackSearchResultSelected(AnalyticsEnums.ContentKind contentKind, AnalyticsEnums.SearchKind searchKind, int verticalOrdinal) {
        AnalyticsEvent evt = createEvent("resultSelected");
        evt.contentType = contentKind.toString();
        evt.searchType = searchKind.toString();
        evt.extraInt = verticalOrdinal;
        Analytics.holder.get().getEventSender().send(evt);
    }

    public void trackSearchSelection(AnalyticsEnums.ContentKind contentKind, AnalyticsEnums.SearchKind searchKind, VodEvent event, int verticalOrdinal) {
        // The VodEvent is not reported; only the kind, the search type and the position are sent,
        // exactly as trackSearchResultSelected sends them.
        trackSearchResultSelected(contentKind, searchKind, verticalOrdinal);
    }

    public void trackShowSelected(SearchShow show) {
        AnalyticsEvent evt = createEvent("airingSelected");
        evt.title = show.getTitle();
        evt.channelIdType = AnalyticsEnums.ChannelIdType.ServiceID.toString();
        // The show is identified by its service ID, so the ID type is ServiceID and hasChannelId
        // marks the ID as present.
        evt.channelId = show.getServiceId();
        evt.hasChannelId = true;
        Analytics.holder.get().getEventSender().send(evt);
    }
}
