package com.braranex.android.service.livestreaming;

import com.braranex.android.util.GsonMappedWithPostProcessing;
import com.braranex.android.util.GsonMappedWithToString;
import com.braranex.android.util.UrlUtils;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class StreamingChannel extends GsonMappedWithToString implements GsonMappedWithPostProcessing {
	private static final String TAG = StreamingChannel.class.getSimpleName();
	protected String colorLogoUrl = "https://services.example/imageserver/image/default?network=%callsign&sourceType=colorHybrid&default=false";

	private String imageUrl;
	private String channelNumber;
	@SerializedName("channels")
	private ArrayList<Integer> channelNumbers;
	// this value is computed by finishedReading() from the "channels" array
	@SerializedName("channelNumberInt")
	private int channelNumberInt;
	private String networkName;
	private boolean availableOutOfHome;
	private String tmsId;
	private String callSign;
	private String logoUrl;
	private ArrayList<StreamingLogo> logos;
	private ArrayList<String> genres;
	private ArrayList<Stream> streams;
	private ArrayList<StreamingShow> nowAndNextShows;

	public StreamingChannel() {
	}

	/**
	 * Shallow copy: the lists are shared with the source.
	 */
	public StreamingChannel( StreamingChannel channel) {
		logoUrl = channel.logoUrl;
		imageUrl = channel.imageUrl;
		channelNumbers = channel.getChannelNumbers();
		channelNumberInt = channel.channelNumberInt;
		nowAndNextShows = channel.getNowAndNextShows();
		tmsId = channel.getTmsId();
		callSign = channel.getCallSign();
		logos = channel.getLogos();
		genres = channel.getGenres();
		streams = channel.getStreams();
		channelNumber = channel.getChannelNumber();
		networkName = channel.getNetworkName();
		availableOutOfHome = channel.isAvailableOutOfHome();
	}
	
	@Override
	public void finishedReading() {
		// deal with multi-channels on one station
		if ( channelNumbers != null && channelNumbers.size()>0 ) {
			channelNumberInt = channelNumbers.get(0);
		}
	}
	
	/**
	 *@return This is the TMS ID for this channel.
	 */
	public String getTmsId() {
		return tmsId;
	}
	
	/**
	 *@return This is the call sign of the station for this channel
	 */
	public String getCallSign() {
		return callSign;
	}
	
	/**
	 *@return true if this channel is available out of home
	 */
	public boolean isAvailableOutOfHome() {
		return availableOutOfHome;
	}
	
	/**
	 * @param availableOutOfHome true if this channel is available out of home
	 */
	public void setAvailableOutOfHome(boolean availableOutOfHome) {
		this.availableOutOfHome = availableOutOfHome;
	}
	
	/**
	 *@return the logos for the channel
	 */
	public ArrayList<StreamingLogo> getLogos() {
		return logos;
	}

	/**
	 * returns the URL to use for the channel station logo.
	 * If not found, returns empty string (instead of null)
	 */
	public String getLogoUrl() {
		// Prefers logoUrl, falls back to imageUrl, and returns "" when neither is set. Both URL
		// paths append sourceType=colorHybrid and default=false.
		return (logoUrl == null && imageUrl != null) ? getImageUrl() : 
			(logoUrl == null) ? "" : 
					UrlUtils.appendQuery(UrlUtils.appendQuery(UrlUtils.normalize(logoUrl), "sourceType=colorHybrid"), "default=false");
	}

	public String getImageUrl() {
		return (imageUrl == null && logoUrl != null) ? getLogoUrl() :
			UrlUtils.appendQuery(UrlUtils.appendQuery(UrlUtils.normalize(imageUrl), "sourceType=colorHybrid"), "default=false");
	}

	/**
	 * @return The channel number for this channel
	 */
	public String getChannelNumber() {
		return channelNumber;
	}
	
	/**
	 * @return int channel number or -1 if not available
	 */
	public int getChannelNumberInt() {
		// The number from the "channels" array (finishedReading), or the one set on a per-number
		// copy.
		return channelNumberInt;
	}
	
	/**
	 * @param channelNumberInt channel number to set
	 */
	public void setChannelNumberInt(int channelNumberInt) {
		this.channelNumberInt = channelNumberInt;
	}

	/**
	 * @return multiple channels on a single station
	 */
	public ArrayList<Integer> getChannelNumbers() {
		return channelNumbers;
	}

	/**
	 * @return The network name for this channel (such as ABC, NBC, etc)
	 */
	public String getNetworkName() {
		return networkName;
	}

	public ArrayList<Stream> getStreams() {
		return streams;
	}

	/**
	 * @return the first stream of the given format and drm flag, or null
	 */
	public Stream getStream(StreamFormat format, boolean isDrm) {
		// A null stream list or no match gives null. The first match in list order wins.
		Stream foundStream = null;
		if (streams != null) {
			for (int i = 0; i < streams.size(); i++) {
				foundStream = streams.get(i);
				if (foundStream.getType() == format && foundStream.isDrm() == isDrm) {
					return foundStream;
				}
			}
			foundStream = null;
		}
		return foundStream;
	}

	/**
	 * @return the HLS DAI stream if dai is set, else the HLS stream
	 */
	public Stream getHlsStream(boolean drm, boolean dai) {
		return dai? getStream(StreamFormat.HLS_DAI,  drm) :
				getStream(StreamFormat.HLS,  drm);
	}

	/**
	 * @return the HLS DAI stream
	 */
	public Stream getHlsDaiStream(boolean drm) {
		return getStream(StreamFormat.HLS_DAI,  drm);

	}


	public ArrayList<StreamingShow> getNowAndNextShows() {
		return nowAndNextShows;
	}

	public boolean isParentallyBlocked() {
		return false;
	}
	
	public StreamingShow getNowShow() {
		StreamingShow result = null;
        if( nowAndNextShows != null ) {
                // The start time is inclusive and the end time exclusive, so a show ending exactly
                // now is not current.
                long nowSeconds = System.currentTimeMillis()/1000L;
                for( StreamingShow show : nowAndNextShows ) {
                        if( show.getStartTimeUtcSeconds() <= nowSeconds && show.getEndTimeUtcSec() > nowSeconds ) {
                                result = show;
                                break;
                        }
                }
        }
        return result;
	}

	public StreamingShow getNextShow() {
		StreamingShow result = null;
        if( nowAndNextShows != null ) {
                long nowSeconds = System.currentTimeMillis()/1000L;
                for( StreamingShow show : nowAndNextShows ) {
                        // Picks the earliest start strictly after now, whatever the list order.
                        if (show.getStartTimeUtcSeconds() > nowSeconds && (result == null || show.getStartTimeUtcSeconds() < result.getStartTimeUtcSeconds())) {
                    		result = show;
                        } 
                }
        }
        return result;
	}

	public boolean isBlocked() {
		return isParentallyBlocked() || (getNowShow() != null && getNowShow().isRatingsBlocked());
	}
    
	public boolean showBlocked() {
		return isParentallyBlocked() || (getNowShow() != null && getNowShow().isRatingsBlocked());
	}

	public void setNowAndNextShows(ArrayList<StreamingShow> nowAndNextShows) {
		this.nowAndNextShows = nowAndNextShows;		
	}
	
	/**
	 * Built from each show's genre01, not from the genres field. Returns a new list on every call,
	 * empty when there are no shows.
	 */
	public ArrayList<String> getGenres() {
		ArrayList<String> result = new ArrayList<String>();
		if (nowAndNextShows != null) {
			for (StreamingShow show : nowAndNextShows) {
				if (show.getGenre01() != null) {
					result.add(show.getGenre01());
				}
			}
		}
		return result;
	}
}
