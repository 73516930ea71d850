/*
 * Walks the `StreamType` constants in declaration order, starting just after the type that last
 * failed. It returns the first type that the developer settings allow and, for live channels, that
 * the channel can actually stream. Callers retry by passing the failed type, so repeated failures
 * step down the list until `UNDEFINED`.
 */
package com.braranex.android.util;

import com.braranex.android.service.devprefs.DeveloperPreferenceStore;
import com.braranex.android.service.livestreaming.Stream;
import com.braranex.android.service.livestreaming.StreamingChannel;
import com.braranex.android.service.vod.VodEvent;
import com.braranex.android.service.vod.VodStream;

/**
 * Picks the stream type to request, in order of preference (DRM before clear, DAI before plain);
 * after a playback failure the next call starts after the type that failed.
 */
public class StreamTypeResolver {

	/**
	 * Declaration order is the preference order that `typesAfter` relies on; reordering the
	 * constants changes the fallback sequence.
	 */
	public enum StreamType {
		UNDEFINED(false, false), DRM_DAI(true, true), DRM_NON_DAI(true, false),
		NON_DRM_DAI(false, true), NON_DRM_NON_DAI(false, false);

		private final boolean drm;
		private final boolean dai;

		StreamType(boolean drm, boolean dai) {
			this.drm = drm;
			this.dai = dai;
		}

		public boolean isDrm() {
			return drm;
		}

		public boolean isDai() {
			return dai;
		}
	}

	/**
	 * @return the first type after lastFailed that the event and the settings allow, or UNDEFINED
	 */
	public static StreamType resolveStreamType(VodEvent event, StreamType lastFailed) {
		// VOD types are checked only against the settings, not against which variants the event's
		// stream holds.
		if (event == null || event.getPlaylistStream() == null) {
			return StreamType.UNDEFINED;
		}
		DeveloperPreferenceStore prefs = DeveloperPreferenceStore.getInstance();
		boolean drmAllowed = prefs.isVodDrmEnabled();
		boolean daiAllowed = prefs.isVodDaiEnabled();
		// If `DRM_DAI` last failed and DRM is turned off, `DRM_NON_DAI` is skipped and
		// `NON_DRM_DAI` is returned when DAI is on.
		for (StreamType type : typesAfter(lastFailed)) {
			if ((!type.isDrm() || drmAllowed) && (!type.isDai() || daiAllowed)) {
				return type;
			}
		}
		return StreamType.UNDEFINED;
	}

	public static StreamType resolveStreamType(StreamingChannel channel, StreamType lastFailed) {
		DeveloperPreferenceStore prefs = DeveloperPreferenceStore.getInstance();
		boolean drmAllowed = prefs.isLiveDrmEnabled();
		boolean daiAllowed = prefs.isLiveDaiEnabled();
		for (StreamType type : typesAfter(lastFailed)) {
			if ((!type.isDrm() || drmAllowed) && (!type.isDai() || daiAllowed)
					&& resolveStream(channel, type) != null) {
				return type;
			}
		}
		return StreamType.UNDEFINED;
	}

	public static Stream resolveStream(StreamingChannel channel, StreamType type) {
		if (channel == null || type == StreamType.UNDEFINED) {
			return null;
		}
		return channel.getHlsStream(type.isDrm(), type.isDai());
	}

	/**
	 * Tells the stream service which variant is wanted.
	 */
	public static String applyStreamType(String uri, StreamType type) {
		uri = VodStream.appendDrmSupportedToUri(uri, type.isDrm());
		return VodStream.appendDaiSupportedToUri(uri, type.isDai());
	}

	public static boolean isAvailable(VodEvent event, StreamType lastFailed) {
		return resolveStreamType(event, lastFailed) != StreamType.UNDEFINED;
	}

	private static StreamType[] typesAfter(StreamType lastFailed) {
		StreamType[] all = StreamType.values();
		// Null starts after `UNDEFINED`, the same as passing `UNDEFINED`; after `NON_DRM_NON_DAI`
		// the array is empty and both resolvers return `UNDEFINED`.
		int from = (lastFailed == null) ? 1 : lastFailed.ordinal() + 1;
		StreamType[] rest = new StreamType[Math.max(0, all.length - from)];
		System.arraycopy(all, from, rest, 0, rest.length);
		return rest;
	}
}
