/*
 * Holds the result code, error flag and message read from the reply to a flick-to-stream request,
 * and exposes them only through getters.
 */
package com.braranex.android.service.stb;

public class FlickToSTBResponse extends com.braranex.android.util.GsonMappedWithToString {
	private int resultCode;
	private boolean error;
	private String message;
	
	public boolean getError() {
		return error;
	}
	public int getResultCode() {
		return resultCode;
	}
	public String getMessage() {
		return message;
	}

}
