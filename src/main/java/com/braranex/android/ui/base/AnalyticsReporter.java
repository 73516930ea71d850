/*
 * Builds analytics events for service errors, playback buffering, errors and starts, and network
 * status changes, and hands each one to AnalyticsTracker. Each public method puts a new
 * EventBuilder into the shared event field, fills it, and tracks it. The private helpers write
 * into whichever event is current, so they only work after that assignment. Text values pass
 * through addField, which drops nulls and cuts the text to 100 chars; flags go through toYesNo as
 * YES or NO. Network context is read from the NetworkStatusService and StbManager singletons at
 * the time of the call.
 */
package com.braranex.android.ui.base;

import com.braranex.android.service.networkstatus.NetworkStatus;
import com.braranex.android.service.networkstatus.NetworkStatusService;
import com.braranex.android.service.stb.StbManager;
import com.braranex.android.util.AppLog;
import com.braranex.android.util.Asset;
import com.braranex.android.util.NetworkStatusListener;
import com.braranex.android.util.Program;
import com.tracking.log.events.AnalyticsTracker;
import com.tracking.log.events.EventBuilder;

public class AnalyticsReporter implements NetworkStatusListener {
	private static final String TAG = AnalyticsReporter.class.getSimpleName();

	/**
	 * Event under construction. Every public method overwrites it, so an event is complete only
	 * from its creation to the track call at the end of the same method.
	 */
	private EventBuilder event;

	@Override
	public void onUpdate(Program program) {
        AppLog.info(TAG, "logServiceError()");
		event = new EventBuilder("serviceError");
		// errorCode is put directly, so it skips addField's null check and 100-char cap and is
		// always present.
		event.put("errorCode", String.valueOf(program.getErrorCode()));
		addField("url", program.getUrl());
		addField("host", program.getHost());
		addField("requestParam", program.getRequestParam());
		addField("xFailureReason", program.getFailureReason());
		addField("xPIAuthFailure", program.getPiAuthFailure());
		addNetworkFields();
		AnalyticsTracker.getInstance().track(event);
	}

	public void logPlaybackBufferingStarted(Asset asset) {
        AppLog.info(TAG, "logPlaybackBufferingStarted()");
		event = new EventBuilder("playbackBufferingStarted");
		addField("playbackType", asset.getPlaybackType());
		addField("liveWhatsNowTitle", asset.getLiveWhatsNowTitle());
		addField("liveChannelCallSign", asset.getLiveChannelCallSign());
		addField("liveChannelTmsId", asset.getLiveChannelTmsId());
		addField("streamUrl", asset.getStreamUrl());
		addField("currentBitRate", asset.getCurrentBitRate());
		addField("playerCurrentTimeInSeconds", asset.getPlayerCurrentTimeInSeconds());
		addField("vodAssetTitle", asset.getVodAssetTitle());
		addField("vodAssetSeriesTitle", asset.getVodAssetSeriesTitle());
		event.put("isDRM", toYesNo(asset.isDrm())); //value YES|NO
		event.put("dai", toYesNo(asset.isDai())); //value YES|NO
		event.put("isPlayingAd", toYesNo(asset.isPlayingAd()));
		addNetworkFields();
		AnalyticsTracker.getInstance().track(event);
	}

	public void logPlaybackError(Asset asset) {
        AppLog.info(TAG, "logPlaybackError");
		event = new EventBuilder("playbackError");
		addField("errorMessage", asset.getErrorMessage());
		addField("playbackType", asset.getPlaybackType());
		addField("liveWhatsNowTitle", asset.getLiveWhatsNowTitle());
		addField("liveChannelCallSign", asset.getLiveChannelCallSign());
		addField("liveChannelTmsId", asset.getLiveChannelTmsId());
		addField("streamUrl", asset.getStreamUrl());
		addField("currentBitRate", asset.getCurrentBitRate());
		addField("playerCurrentTimeInSeconds", asset.getPlayerCurrentTimeInSeconds());
		addField("vodAssetTitle", asset.getVodAssetTitle());
		addField("vodAssetSeriesTitle", asset.getVodAssetSeriesTitle());
		event.put("isDRM", toYesNo(asset.isDrm())); //value YES|NO
		event.put("dai", toYesNo(asset.isDai())); //value YES|NO
		event.put("isPlayingAd", toYesNo(asset.isPlayingAd()));
		addNetworkFields();
		AnalyticsTracker.getInstance().track(event);
	}

	@Override
	public void onNetworkStatusChanged(NetworkStatus newState) {
        AppLog.info(TAG, "logNetworkConnectionChanged()");
		event = new EventBuilder("networkConnectionChanged");
		// isInUS is the negation of isOutOfUS, so a state outside the US gives NO.
		event.put("isInUS", toYesNo(! newState.isOutOfUS()));
		event.put("isInternetConnectionAvailable", toYesNo(newState.isConnected()));
		// The two location-type flags are sent only for out-of-home states. For example,
		// OUT_OF_HOME_CELL gives isOutOfHomeCellular YES and isOutOfHomeWifi NO, and a state where
		// isOutOfHome is false sends neither.
		if(newState.isOutOfHome()) {
			event.put("isOutOfHomeCellular", toYesNo(newState == NetworkStatus.OUT_OF_HOME_CELL));
			event.put("isOutOfHomeWifi", toYesNo(newState == NetworkStatus.OUT_OF_HOME_WIFI));
		}
		// The network fields come from the service's current status, not from newState.
		addNetworkFields();
		AnalyticsTracker.getInstance().track(event);
	}

	public void logPlaybackStarted(Asset asset) {
        AppLog.info(TAG, "logPlaybackStarted()");
		event = new EventBuilder("playbackStarted");
		addField("playbackType", asset.getPlaybackType());
		addField("liveWhatsNowTitle", asset.getLiveWhatsNowTitle());
		addField("liveChannelCallSign", asset.getLiveChannelCallSign());
		addField("liveChannelTmsId", asset.getLiveChannelTmsId());
		addField("streamUrl", asset.getStreamUrl());
		addField("currentBitRate", asset.getCurrentBitRate());
		addField("playerCurrentTimeInSeconds", asset.getPlayerCurrentTimeInSeconds());
		addField("vodAssetTitle", asset.getVodAssetTitle());
		addField("vodAssetSeriesTitle", asset.getVodAssetSeriesTitle());
		event.put("isDRM", toYesNo(asset.isDrm())); //value YES|NO
		event.put("dai", toYesNo(asset.isDai())); //value YES|NO
        AnalyticsTracker.getInstance().track(event);
	}

	private void addField(String fieldName, String fieldValue) {
		// Null values are left out of the event entirely, not sent as empty strings.
		if(fieldValue == null) return;
		// Max length of field is 100 chars
		if(fieldValue.length() > 100)
			fieldValue = fieldValue.substring(0, 100);
		// A value reaching this point has at most 100 chars; a 150-char stream URL keeps only its
		// first 100.
		event.put(fieldName, fieldValue);
	}

	private void addNetworkFields() {
		event.put("isWiFi", toYesNo(NetworkStatusService.instance.get().isOnWifi()));
		event.put("isCellular", toYesNo(! NetworkStatusService.instance.get().isOnWifi())); //the opposite of isWiFi
		// cellularProviderName is added only when not on Wi-Fi, and only when the carrier name is
		// non-null.
		if(NetworkStatusService.instance.get().isOnWifi() == false)
			addField("cellularProviderName", NetworkStatusService.instance.get().getCarrierName());
		// CONNECTED_UNKNOWN sends the literal string Unknown for both location fields instead of
		// YES or NO.
		if(NetworkStatusService.instance.get().getStatus() == NetworkStatus.CONNECTED_UNKNOWN) {
			addField("isBehindOwnModem", "Unknown");
			addField("isOutOfHome", "Unknown");
		} else {
			// isBehindOwnModem is YES only for IN_HOME, and isOutOfHome is YES for either
			// out-of-home Wi-Fi or cellular. Any other status, such as NOT_CONNECTED, gives NO for
			// both.
			event.put("isBehindOwnModem", toYesNo(NetworkStatusService.instance.get().getStatus() == NetworkStatus.IN_HOME));
			event.put("isOutOfHome", toYesNo(NetworkStatusService.instance.get().getStatus() == NetworkStatus.OUT_OF_HOME_WIFI
					|| NetworkStatusService.instance.get().getStatus() == NetworkStatus.OUT_OF_HOME_CELL));
		}
		// masDivision is added only when both the STB root and its info exist; otherwise the field
		// is absent.
		if(StbManager.holder.get().getStbRoot() != null && StbManager.holder.get().getStbRoot().getStbInfo() != null)
			addField("masDivision", StbManager.holder.get().getStbRoot().getStbInfo().getMasDivision());
	}

	private String toYesNo(boolean b) {
		return b ? "YES" : "NO";
	}
}
