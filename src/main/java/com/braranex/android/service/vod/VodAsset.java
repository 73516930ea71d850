/*
 * Models a media asset read from JSON with a ten-minute cache age. It exposes the asset's
 * identity, image and URI, plus the events nested under a media object's results array.
 */
package com.braranex.android.service.vod;

import com.braranex.android.util.GsonMappedWithMaxAgeCachedControl;
import com.braranex.android.util.GsonMappedWithToString;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class VodAsset extends GsonMappedWithMaxAgeCachedControl {

	protected VodAsset() {
		super(10*60*1000);//EXPIRATION_TEN_MINUTES
	}
	
	private String type = null;
	private long id = 0;
	
	@SerializedName("image_uri")
	private String imageUri = null;
	
	private String name = null;
	private String uri = null;
	
	/**
	 * Mirrors the nested JSON object whose results array holds the asset's events.
	 */
	private static class Media extends GsonMappedWithToString {
		ArrayList<VodEvent> results = null;
	}
	
	private Media media = null;
	
	public String getType() {
		return this.type;
	}
	
	public long getId() {
		return this.id;
	}
	
	public String getImageUri() {
		return this.imageUri;
	}
	
	public ArrayList<VodEvent> getEvents() {
		// Returns null, not an empty list, when the payload had no media object.
		return this.media == null ? null : this.media.results;
	}
	
	public String getName() {
		return this.name;
	}
	
	public String getUri() {
		return this.uri;
	}
}
