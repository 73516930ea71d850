/*
 * Wraps the StbInfo returned by the box-list request and counts the DVRs in its list; a missing
 * info or list counts as zero DVRs.
 */
package com.braranex.android.service.stb;

import java.io.Serializable;

public class StbRoot extends com.braranex.android.util.GsonMappedWithToString implements Serializable {

	private static final long serialVersionUID = 1L;
	private StbInfo stbInfo;
	
	public StbRoot() {
	}
	
	public StbRoot(StbInfo stbInfo) {
		this.stbInfo = stbInfo;
	}

	public StbInfo getStbInfo() {
		return stbInfo;
	}

	public int getNumberOfDvrs() {
		int numDvrs = 0;
		if (getStbInfo() != null && getStbInfo().getSetTopBoxes() != null) {
			for (Stb stb : getStbInfo().getSetTopBoxes()) {
				if (stb.isDvr()) {
					++numDvrs;
				}
			}
		}
		return numDvrs;
 	}
}
