/*
 * Holds the fixed vocabularies that the analytics trackers report, each as a nested enum whose
 * constant names become the text written into events and scripts. Trackers pass the constants
 * through toString(), which for these enums returns the declared name, so ViewName.seriesPriority
 * is sent as "seriesPriority". Renaming or recasing a constant therefore changes the reported
 * value.
 */
package com.braranex.android.service.analytics;

public class AnalyticsEnums {

    public enum ErrorType {StreamFailed, MemoryError, NoInternetConnection, HTTPProxyOn, ConnectedViaVPN, JailBroken, MaxLoginSessionExceeded, HDMIBlocked, DRM}

    public enum LoadType {NNS, CST }

    public enum InitiatorType { user, automatic }

    public enum FilterKind { userDefined, predefined}

    public enum ServiceRequest { Capabilities, STB, Location, Aegis, ChannelList, Entitlements, EpisodeDetail, GuideShowList, Genre, NowAndNext, LiveStreamingUrl, DiskUsage,
                                RecordingList, SearchTitles, SearchShows, Bookmarks, HideRecentlyWatchedSeries, HideRecentlyWatched, UpdateBookmark,
                                ScheduleRecording, Feedback, TuneStbToChannel, UpdateStbName, VodStreamingUrl, UpdateScheduleRecording, DrmSession,
                                FlickToStream}

    public enum GuideFilter {AllChannels, Favorites, HD, WatchNow, Date, Time}

    public enum SearchKind { people, title}

    public enum ContentKind {episode, series, videoAsset, search}

    public enum CloseReason { userViewInteraction, clickOut }

    public enum PresentationType {page, modalPopup, overlay, FullScreen, MiniGuide}

    public static enum SelectionAction {click, drag}

    /**
     * The DVR and Guide trackers put ServiceID in their scripts as channelIDType.
     * GuideEventTracker.channelFavoriteToggled instead takes the type from its caller.
     */
    public enum ChannelIdType { ServiceID, TMSID, TMS }

    public enum DisplayType {plain, grid, list, pods}

    public enum ProductType { LiveTV, OnDemand}

    public enum CancelType {delete, cancel}

    public enum ErrorCategory {userAuthenticationError, serviceError}

    /**
     * streamEnd is the trigger that LiveTvEventTracker.trackPlaybackStopped reports as
     * triggeredBy. The other constants arrive from callers of the tracking methods.
     */
    public enum TrackingTrigger {user, viewLoad, userSelected, tabLoaded, exitPlayer, streamSwitch, streamEnd}

    public enum ViewName { main, favorites, devices, parentalControls, closedCaptioning, signOut, contentDetails, seriesDetails, feedback, conflict,
        airings, filter, channelList, privacyLegal, onDemand, filterMenu, channel, datePicker,
        myRecordings, myRecordingsEditAZ, myRecordingsEditDate, scheduled, scheduledAZ, scheduledDate, scheduledEditAZ, scheduledEditDate,
        seriesPriority, seriesPriorityEdit, recordingDetails, bhnSecureWifi}

    public enum AccountEvent {pageViewed, TOUViewed, login, forgotPassword, forgotUsername, registered}

    public enum DeviceIdType {MacAddress}

    /**
     * OnDemandEventTracker labels the content and series ids it reports with thePlatform.
     */
    public enum ContentIdType { EpisodeID, ServiceID, thePlatform, TMS}

    public enum PlatformType { device, TV }

    public enum OrdinalType {time, index}

    /**
     * ConnectionStatusEvent.update stores the chosen constant's name, for example "wifi", as its
     * connectionType.
     */
    public enum ConnectionType { wifi, cellular, UNKNOWN }

    /**
     * ConnectionStatusEvent.update also stores the name of the chosen constant here as
     * networkType, for example "LTE".
     */
    public enum CellularTechnology {CDMA, EDGE, EHRPD, EVDO, GPRS, HSDPA, HSPAP, HSUPA, IDEN, LTE, UMTS, UNKNOWN, xRTT}

}
