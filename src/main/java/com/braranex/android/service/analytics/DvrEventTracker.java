/*
 * Reports DVR screen activity in two ways. viewShown builds an AnalyticsEvent and hands it to the
 * event sender held by Analytics.holder. The other public methods format an EventGateway.DVR call
 * as JavaScript text into the script field, and each call replaces the previous text. The private
 * helpers turn a Recording's settings into the labels those scripts carry.
 */
package com.braranex.android.service.analytics;

import com.braranex.android.service.rdvr2.model.Recording;

import java.util.List;

public class DvrEventTracker extends BaseEventTracker {

    private String script;

    public void recordingListScrolled(int verticalOrdinal) {
        // Example: verticalOrdinal 3 yields recordingListScrolled({ordinals:[{type: 'index',
        // vertical: 3}]}), since the enum prints as its name.
        script = String.format("EventGateway.DVR.page.recordingListScrolled({ordinals:[{type: '%s', vertical: %d}]});",
                AnalyticsEnums.OrdinalType.index, verticalOrdinal);
    }

    public void recordingSelected(Recording recording, int verticalOrdinal) {
        // The airing time is formatGmTime's rendering of the recording's GMT seconds, placed
        // inside a JavaScript Date constructor. The recording is identified by its service id and
        // its event id.
        script = String.format("EventGateway.DVR.page.recordingSelected({airingTime: new Date('%s'), channelIDType: '%s', channelID: '%s', recordingID: '%s'}, {ordinals:[{type: '%s', vertical: %d}]});",
                formatGmTime(recording.getGmTimeSec()), AnalyticsEnums.ChannelIdType.ServiceID, recording.getServiceId(), recording.getEventId(),
                AnalyticsEnums.OrdinalType.index, verticalOrdinal);
    }

    public void recordingDetails(boolean isScheduled, Recording recording) {

        // One-time and series recordings share the first four arguments but end with different
        // settings objects. One-time carries the save policy, while series carries the episode
        // limit, the new-episodes choice and the airtime choice.
        if (!recording.isRecordSeries()) {
            script = String.format("EventGateway.DVR.recordingDetails.programRecorded(%b, '%s', '%s', '%s', {oneTimeRecording: {saveTime: '%s', startTime: '%s', endTime: '%s'}});",
                    isScheduled, recordingKind(recording), recording.getServiceId(),
                    AnalyticsEnums.ChannelIdType.ServiceID, saveUntil(recording), startAdjustment(recording), stopAdjustment(recording));
        } else {
            script = String.format("EventGateway.DVR.recordingDetails.programRecorded(%b, '%s', '%s', '%s', {seriesRecording: {startTime: '%s', endTime: '%s', saveAtMost: '%s', record: '%s', airtime: '%s'}});",
                    isScheduled, recordingKind(recording), recording.getServiceId(), AnalyticsEnums.ChannelIdType.ServiceID,
                    startAdjustment(recording), stopAdjustment(recording), episodeCount(recording), newEpisodesLabel(recording), airtimeLabel(recording));
        }
    }

    private String saveUntil(Recording recording) {
        // Maps the delete-when-space-is-needed flag to one of two fixed policy strings.
        return recording.isDeleteWhenSpaceIsNeeded()  ? "SAVE_UNITL_SPACE_IS_NEEDED" : "SAVE_UNTIL_USER_DELETES";
    }

    public void recordingsCancelled(List<Recording> recordings, AnalyticsEnums.CancelType cancelType) {
        // Passes each recording, in list order, to recordingCancelled. An empty list leaves script
        // as it was.
        for (Recording recording: recordings) {
            recordingCancelled(recording, cancelType);
        }
    }

    public void recordingCancelled(Recording recording, AnalyticsEnums.CancelType cancelType) {
        script = String.format("EventGateway.DVR.recordingDetails.recordingCancelled({airingTime: new Date('%s'), cancellationType: '%s'});",
                formatGmTime(recording.getGmTimeSec()), cancelType);
    }

    public void viewClosed(AnalyticsEnums.CloseReason closeReason, AnalyticsEnums.ViewName viewName) {
        // Both enums print as their names, for example viewClosed('clickOut', 'scheduled').
        script = String.format("EventGateway.DVR.viewClosed('%s', '%s');", closeReason, viewName);
    }

    public void viewShown(AnalyticsEnums.ViewName view, AnalyticsEnums.PresentationType type, AnalyticsEnums.DisplayType displayType) {

        // Unlike the script methods, this sends at once. parentType is fixed to "DVR"; use the
        // overload below to name another parent.
        AnalyticsEvent evt = AnalyticsEvent.create();
        evt.functionName = "DVR.viewShown";
        evt.uri = "DVR/viewShown";
        evt.viewName = view.toString();
        evt.viewType = type.toString();
        evt.displayType = displayType.toString();
        evt.parentType = "DVR";
        Analytics.holder.get().getEventSender().send(evt);
    }

    /**
     * A view shown from another screen, such as the programme details opened from the guide; the
     * parent type names that screen ("DVR" or "Guide").
     */
    public void viewShown(AnalyticsEnums.ViewName view, AnalyticsEnums.PresentationType type, AnalyticsEnums.DisplayType displayType, String parentType) {

        AnalyticsEvent evt = AnalyticsEvent.create();
        evt.functionName = "DVR.viewShown";
        evt.uri = "DVR/viewShown";
        evt.viewName = view.toString();
        evt.viewType = type.toString();
        evt.displayType = displayType.toString();
        // Only the parent differs from the three-argument overload.
        evt.parentType = parentType;
        Analytics.holder.get().getEventSender().send(evt);
    }

    public void watchOnTvSelected(int channelId) {
        // channelId is formatted with %s, so the number appears quoted, for example '1234'.
        script = String.format("EventGateway.DVR.recordingDetails.watchOnTvSelected({channelIDType: '%s', channelID: '%s'});",
                AnalyticsEnums.ChannelIdType.ServiceID, channelId);
    }

    public void contentPlayed(AnalyticsEnums.PlatformType platform) {
        script = String.format("EventGateway.DVR.recordingDetails.contentPlayed('%s');", platform);
    }

    public void recordEpisodeSelected() {
        script = "EventGateway.DVR.recordingDetails.recordSelected('oneTime');";
    }

    public void recordSeriesSelected() {
        script = "EventGateway.DVR.recordingDetails.recordSelected('series');";
    }


    /**
     * Maps the numeric keep count through Recording.EpisodeCountOption to its display string,
     * which the series script reports as saveAtMost.
     */
    private String episodeCount(Recording recording) {
        return Recording.EpisodeCountOption.forCount(recording.getNumEpisodesToKeep()).getDisplayString();
    }

    private String startAdjustment(Recording recording) {
        // The start offset in minutes is mapped through Recording.StartTimeAdjustment to its
        // display label. stopAdjustment does the same for the end offset.
        return Recording.StartTimeAdjustment.forOffset(recording.getStartAdjustMinutes()).getDisplayString();
    }

    private String stopAdjustment(Recording recording) {
        return Recording.StopTimeAdjustment.forOffset(recording.getStopAdjustMinutes()).getDisplayString();
    }

    private String newEpisodesLabel(Recording recording) {
        // These fixed texts are exactly what the report carries: true gives "New Episodes" and
        // false gives "All Episode". Editing them changes the reported data.
        return recording.isRecordOnlyNewEpisodes() ? "New Episodes" : "All Episode";
    }

    private String airtimeLabel(Recording recording) {
        // True gives "Within Selected Time Slots" and false gives "All showing".
        return recording.isRecordOnlyAtThisAirtime() ? "Within Selected Time Slots" : "All showing";
    }


    /**
     * Uses the same two words that recordEpisodeSelected and recordSeriesSelected pass to
     * recordSelected.
     */
    private String recordingKind(Recording recording) {
        return recording.isRecordSeries() ? "series" : "oneTime";
    }
}
