/*
 * Describes one root category entry, with its default flag, image, name, type and URI, as a plain
 * JSON-mapped value.
 */
package com.braranex.android.service.vod;

import com.braranex.android.util.GsonMappedWithToString;
import com.google.gson.annotations.SerializedName;

public class VodCategoriesRootElement extends GsonMappedWithToString {
	
	/**
	 * The JSON key default is a Java keyword, so it is mapped onto isDefault.
	 */
	@SerializedName("default")
	private boolean isDefault = false;
	private String image_uri = null;
	private String name = null;
	private String type = null;
	private String uri = null;
	
	public boolean isDefault() {
		return this.isDefault;
	}
	
	public String getImageUri() {
		return this.image_uri;
	}
	
	public String getName() {
		return this.name;
	}
	
	public String getType() {
		return this.type;
	}
	
	public String getUri() {
		return this.uri;
	}

}
