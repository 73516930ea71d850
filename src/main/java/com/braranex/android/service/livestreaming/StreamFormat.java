/*
 * Lists the stream formats a channel can be delivered in.
 */
package com.braranex.android.service.livestreaming;

public enum StreamFormat {
	HLS, SMOOTH, HLS_DAI;
}
