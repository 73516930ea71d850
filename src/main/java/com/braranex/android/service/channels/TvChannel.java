/*
 * A guide channel as read by Gson, with the logo URL reworked in finishedReading, plus a
 * constructor that builds a minimal channel from a Recording. ChannelService sets index after
 * loading and keys its lookups on channelId and tmsId.
 */
package com.braranex.android.service.channels;

import com.braranex.android.service.rdvr2.model.Recording;
import com.braranex.android.util.GsonMappedWithPostProcessing;
import com.braranex.android.util.GsonMappedWithToString;
import com.braranex.android.util.UrlUtils;

public class TvChannel extends GsonMappedWithToString implements GsonMappedWithPostProcessing {
	private final static String TAG = TvChannel.class.getSimpleName();
	protected int channelId;
	protected String callSign;
	protected String tmsId;
	protected boolean hd;
	protected String streamTmsId;
	protected String networkName;
	protected boolean authorizedForStream;
	protected String logoUrl;
	protected int index;
    protected String colorLogoUrl = "https://services.example/imageserver/image/default?network=%callsign&sourceType=colorHybrid&default=false";

	public TvChannel() {
	}

    /**
     * Only id and tmsId carry data here; call sign and network name are empty, while hd, stream id
     * and logo keep their defaults.
     */
    public TvChannel(Recording recording) {
        this.channelId = recording.getChannelNumber();
        callSign = "";
        networkName = "";
        // tmsId becomes the service id in decimal, e.g. 4521 gives "4521".
        tmsId = "" + recording.getServiceId();
    }

	@Override
	public void finishedReading() {
        // Runs after Gson fills the fields: the logo URL is normalized first, then both query
        // parameters are set on it.
        logoUrl = UrlUtils.normalize(logoUrl);
        logoUrl = UrlUtils.setQueryParameter(logoUrl, "default=false");
        logoUrl = UrlUtils.setQueryParameter(logoUrl, "sourceType=colorHybrid");
	}

	public String getTmsId() {
		return tmsId;
	}

	public String getCallSign() {
		return callSign;
	}
	
	/**
	 * Returns the same value as getChannelId; the Recording constructor fills it from a channel
	 * number.
	 */
	public int getChannelNumber() {
		return channelId;
	}
	
	public int getChannelId() {
		return channelId;
	}
	public String getChannelIdWithLeadingZeros(int width) {
        String idWithZeros;
        // An id of -1 gives an empty string. Otherwise zeros are prepended up to width, e.g. 7
        // with width 3 gives "007", and 1234 with width 3 stays "1234".
        if (channelId == -1)
        {
            idWithZeros = "";
        }
        else
        {
            idWithZeros = "" + channelId;
            while (idWithZeros.length() < width) {
                idWithZeros = "0" + idWithZeros;
            }
        }

        return idWithZeros;
    }

	public boolean isHd() {
		return hd;
	}

	public String getStreamTmsId() {
		return streamTmsId;
	}

	public String getNetworkName() {
		return networkName;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	/**
	 * Returns true when there is no logo URL.
	 */
	public Boolean isChannelLogoUrlMissing() {
		return logoUrl == null;
	}

	public boolean isAuthorizedForStream() {
		return authorizedForStream;
	}
	
	public int getIndex() {
		return index;
	}
	
	/**
	 * Package-private, so within the service package it is set by ChannelService during a fetch to
	 * the channel's position in the server list.
	 */
	void setIndex(int index) {
	    this.index = index;
    }

    public void setCallSign(String callsign) {
        callSign = callsign;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public void setStreamTmsId(String streamTmsId) {
        this.streamTmsId = streamTmsId;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    @Override
    public String toString() {
        return "TvChannel [" +
                ", channelId=" + channelId +
                 ", index=" + index +
                ", callSign=" + callSign +
                ", tmsId=" + tmsId +
                ", hd=" + hd +
                ", streamTmsId=" + streamTmsId +
                ", networkName=" + networkName +
                ", authorizedForStream=" + authorizedForStream +
                ", logoUrl=" + logoUrl +
                "]";
    }
}
