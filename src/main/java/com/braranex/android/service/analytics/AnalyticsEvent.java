/*
 * A mutable bag of analytics fields that trackers fill in and that writeTo serializes into one
 * JSON object. Trackers get a blank instance from create(), set the public fields they need and
 * hand it to the event sender. Timestamp, sequence number and in-home state are private and change
 * only through their setters. Serialization always writes timestamp, functionName, uri and
 * sequenceNumber, and writes every other field only when its guard passes. Strings are written
 * while they differ from their initial empty literal, responseCode and errorCode when non-zero,
 * and the remaining numbers and flags when their has-flag is set.
 */
package com.braranex.android.service.analytics;

import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class AnalyticsEvent {

    private String timestamp = "";
    private boolean inHome;

    public String closedBy = "";
    public String view = "";
    public String viewName = "";
    public String viewType = "";
    public String displayType = "";
    public int channelId = 0;
    public long seriesId = 0;
    public String channelIdType= "";
    public String networkName = "";
    public String contentProtection = "";
    public String contentFormat = "";
    public String contentUri = "";
    public boolean scrubbingEnabled = false;
    public String username = "";
    public String filterName = "";
    public String searchType = "";
    public String searchTerm = "";
    public String contentType = "";
    public String runTimeMinutes = "";
    public String provider = "";
    public String providerAssetId = "";
    public String title = "";
    public String licenseStartDate = "";
    public String licenseExpirationDate = "";
    public String functionName = "";
    public String uri = "";
    public String parentType = "";
    private int sequenceNumber = 0;
    public String failureType = "";
    public String triggeredBy = "";
    public String extraText1 = "";
    public String extraText2 = "";
    public long extraLong1 = 0;
    public String extraText3 = "";
    public long extraLong2 = 0;
    public int extraInt = 0;
    public long extraLong3 = 0;
    public long contentId = 0; //id of the content being played
    public String contentIdType = "";
    public boolean hasScrubbingEnabled = false;
    public boolean hasBitRate = false;
    public boolean hasContentId = false;
    public boolean hasSeriesId = false;
    public boolean hasChannelId = false;
    public boolean hasPlaybackTimestamp = false;
    public boolean availableOutOfHome = false;
    public boolean omitInHome = false;
    private boolean inHomeOverride = false;
    public String serviceName = "";
    public int errorCode = 0;
    public String errorMessage = "";
    public String serviceUrl = "";
    public String query = "";
    public String responseMessage = "";
    public int responseCode = 0;
    public String errorType = "";
    public String streamUrl = "";
    public String cookie = "";
    public String episodeTitle = "";
    public String state = "";
    public String apiHost = "";
    public int bitRate = 0;
    public int playbackTimestamp = 0;
    public String errorUrl = "";
    public String errorDetail = "";
    public String extra = "";
    public String reason = "";
    public String message = "";
    public boolean sessionEvent = false;

    /**
     * Private, so instances come only from create(). Every field starts at its empty, zero or
     * false default.
     */
    private AnalyticsEvent() {
    }

    public static AnalyticsEvent create() {
        return new AnalyticsEvent();
    }

    /**
     * Writes one complete object and opens and closes it itself, so the caller must leave the
     * writer where a value may start, such as inside an array. Keys appear in the order of the
     * statements below.
     */
    public void writeTo(JsonWriter out) throws IOException {

        out.beginObject();
        // Always written. If setTimestamp was never called, the value is the empty string it
        // starts with.
        out.name("timestamp").value(timestamp);

        // by default inHome flag is send
        // it is left out when the override is set or the event sets omitInHome
        if (!inHomeOverride) {
            // Example: with the override false and omitInHome false, "inHome" carries the last
            // value from setInHome, or false if that was never called. Either flag being true
            // drops the key.
            if (!omitInHome) {
                out.name("inHome").value(inHome);
            }
        }


        out.name("functionName").value(functionName);
        out.name("uri").value(uri);
        out.name("sequenceNumber").value(sequenceNumber);


        // Each string below is left out while it still holds the empty literal it was initialized
        // with, so a tracker that never touches a field adds nothing for it. The keys
        // channelIDType and contentIDType differ in case from their fields.
        if (serviceName != "") out.name("serviceName").value(serviceName);
        if (errorMessage != "") out.name("errorMessage").value(errorMessage);
        if (errorType != "") out.name("errorType").value(errorType);
        if (streamUrl != "") out.name("streamUrl").value(streamUrl);
        if (cookie != "") out.name("cookie").value(cookie);
        if (parentType != "") out.name("parentType").value(parentType);
        if (username != "") out.name("username").value(username);
        if (failureType != "") out.name("failureType").value(failureType);
        if (triggeredBy != "") out.name("triggeredBy").value(triggeredBy);
        if (closedBy != "") out.name("closedBy").value(closedBy);
        if (view != "") out.name("view").value(view);
        if (viewName != "") out.name("viewName").value(viewName);
        if (viewType != "") out.name("viewType").value(viewType);
        if (displayType != "") out.name("displayType").value(displayType);
        if (channelIdType != "") out.name("channelIDType").value(channelIdType);
        if (networkName != "") out.name("networkName").value(networkName);
        if (contentIdType != "") out.name("contentIDType").value(contentIdType);
        if (contentProtection != "") out.name("contentProtection").value(contentProtection);
        if (contentFormat != "") out.name("contentFormat").value(contentFormat);
        if (contentUri != "") out.name("contentUri").value(contentUri);
        if (searchType != "") out.name("searchType").value(searchType);
        if (searchTerm != "") out.name("searchTerm").value(searchTerm);
        if (contentType != "") out.name("contentType").value(contentType);
        if (runTimeMinutes != "") out.name("runTimeMinutes").value(runTimeMinutes);
        if (provider != "") out.name("provider").value(provider);
        if (providerAssetId != "") out.name("providerAssetId").value(providerAssetId);
        if (title != "") out.name("title").value(title);
        if (licenseStartDate != "") out.name("licenseStartDate").value(licenseStartDate);
        if (licenseExpirationDate != "") out.name("licenseExpirationDate").value(licenseExpirationDate);
        if (episodeTitle != "") out.name("episodeTitle").value(episodeTitle);
        if (apiHost != "") out.name("apiHost").value(apiHost);
        if (state != "") out.name("state").value(state);
        if (serviceUrl != "") out.name("serviceUrl").value(serviceUrl);
        if (query != "") out.name("query").value(query);
        if (responseMessage != "") out.name("responseMessage").value(responseMessage);
        if (filterName != "") out.name("filterName").value(filterName);
        if (errorUrl != "") out.name("errorUrl").value(errorUrl);
        if (errorDetail != "") out.name("errorDetail").value(errorDetail);
        if (extra != "") out.name("extra").value(extra);
        if (reason != "") out.name("reason").value(reason);
        if (message != "") out.name("message").value(message);
        // sessionEvent appears only as true. False is expressed by the key being absent.
        if (sessionEvent) out.name("sessionEvent").value(true);



        // available out of home
        if (functionName.contains("Playback.playback")) {
            // The substring test is case-sensitive, so the flag is written only for function names
            // containing exactly "Playback.playback". When it is written, it appears whether true
            // or false.
            out.name("isAvailableOutOfHome").value(availableOutOfHome);
        }

        // numbers

        if (responseCode != 0) {
            // responseCode and errorCode use zero to mean "not set", so a code of 0 is never
            // written. ErrorEventTracker.trackTimeout puts 408 here.
            out.name("responseCode").value(responseCode);
        }

        if (errorCode != 0) {
            out.name("errorCode").value(errorCode);
        }
        // The numbers from here on are gated by their has-flags instead. A zero id or a false
        // scrubbingEnabled is still written once its flag is set, and a value set without its flag
        // is dropped.
        if (hasBitRate) {
            out.name("bitRate").value(bitRate);
        }

        if (hasChannelId) {
            out.name("channelID").value(channelId);
        }

        if (hasContentId) {
            out.name("contentID").value(contentId);
        }

        if (hasSeriesId) {
            out.name("seriesID").value(seriesId);
        }

        if (hasScrubbingEnabled) {
            out.name("scrubbingEnabled").value(scrubbingEnabled);
        }

        if (hasPlaybackTimestamp) {
            // playbackTimestamp is emitted under the key currentPlaybackTimestamp.
            // LiveTvEventTracker stores whole seconds in it.
            out.name("currentPlaybackTimestamp").value(playbackTimestamp);
        }

        out.endObject();
    }


    /**
     * The sequence number is stored as given and written unconditionally, so 0 appears if this is
     * never called.
     */
    public void setSequenceNumber(int seqNum) {
        this.sequenceNumber = seqNum;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setInHome(boolean inHome) {
        this.inHome = inHome;
    }

    /**
     * True suppresses the inHome key, whatever omitInHome and the inHome value are.
     */
    public void setInHomeOverride(boolean value) {
        this.inHomeOverride = value;
    }


}
