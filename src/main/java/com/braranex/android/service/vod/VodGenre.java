/*
 * Holds one genre name read from JSON; VodEventDetails.getGenreStrings collects these names into
 * plain strings.
 */
package com.braranex.android.service.vod;

import com.braranex.android.util.GsonMappedWithToString;

import java.io.Serializable;

public class VodGenre extends GsonMappedWithToString implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name = null;
	
	public String getName() {
		return this.name;
	}
}
