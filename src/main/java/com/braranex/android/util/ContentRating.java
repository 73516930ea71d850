/*
 * Lists the content ratings Gson reads from JSON; annotated constants match the hyphenated string
 * in their annotation, and the others match their own name.
 */
package com.braranex.android.util;

import com.google.gson.annotations.SerializedName;

public enum ContentRating {
	
	G,
	@SerializedName("NC-17")
	NC17,
	@SerializedName("PG-13")
	PG13,
	PG,
	R,
	ADULT,
	@SerializedName("TV-G")
	TVG,
	@SerializedName("TV-PG")
	TVPG,
	@SerializedName("TV-Y7")
	TVY7,
	@SerializedName("TV-Y")
	TVY,
	@SerializedName("TV-14")
	TV14,
	@SerializedName("TV-MA")
	TVMA,
	NR,
	@SerializedName("")
	NOTRATED,
	UNDEFINED,
}
