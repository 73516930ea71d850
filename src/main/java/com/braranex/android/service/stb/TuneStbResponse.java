/*
 * Carries the result code, error flag and message from the reply to a tune-to-channel request.
 */
package com.braranex.android.service.stb;

public class TuneStbResponse extends com.braranex.android.util.GsonMappedWithToString {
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
