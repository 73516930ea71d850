package com.braranex.android.service.rdvr2.model;

import com.braranex.android.util.GsonMappedWithToString;

/**
 * a superclass for all rDVR responses
 * 
 * 
 */
public class RdvrResponse extends GsonMappedWithToString
{
	protected String resultCode;
	/**
	 * Stays true unless a subclass or caller clears it.
	 */
	private boolean success = true;
	protected String error = "false";
	protected String message = "";
    private int responseCode = 0;



	public RdvrResponse()
	{
		super();
	}

	/**
	 * Create a new response with the success flag and response code of
	 * another one.
	 * 
	 * @param rdvrRecResponse
	 */
	public RdvrResponse(RdvrResponse rdvrRecResponse)
	{
		success = rdvrRecResponse.isSuccess();
		responseCode = rdvrRecResponse.getResponseCode();
	}

	/**
	 * @return the error
	 */
	public boolean getError()
	{
        // A missing resultCode is no error; the comparison ignores case.
        return resultCode != null && resultCode.equalsIgnoreCase("FAILURE");
	}

	/**
	 * @return the 'error' message
	 */
	public String getResponseMessage()
	{
		return message;
	}

	/**
	 * @return the resultCode
	 */
	public int getResultCode()
	{
        // -1 only for a result code of FAILURE in any case, 0 for anything else.
        return "FAILURE".equalsIgnoreCase(resultCode) ? -1 : 0;
	}

	/**
	 * @return whether this was a successful response
	 */
	public boolean isSuccess()
	{
		return success;
	}

	public RdvrResponse setSuccess(boolean success)
	{
		this.success = success;
		return this;
	}
	public int getResponseCode() {
		return responseCode;
	}
	public RdvrResponse setResponseCode(int responseCode) {
		this.responseCode = responseCode;
		return this;
	}
	/**
	 * Maps responseCode to a fixed text; any code not listed, including the default 0, gives
	 * "Unrecognized response code: " followed by the number.
	 */
	public String getMessage() {
		String message;
		switch (responseCode) {
		case 200:
			message = "Success";
			break;
		case 400:
			message = "Invalid request";
			break;
		case 403:
			message = "Channel not authorized on this DVR";
			break;
		case 404:
			message = "Recording not found";
			break;
		case 409:
			message = "Tuner conflict";
			break;
		case 439:
			message = "Recording already scheduled";
			break;
		case 440:
			message = "Unable to delete recording because it is being viewed";
			break;
		case 474:
			message = "Channel not available on this DVR";
			break;
		case 475:
			message = "Show not found";
			break;
		case 502:
			message = "Failure for unknown reason";
			break;
		case 504:
			message = "DVR not responding";
			break;
		case 530:
			message = "DVR operations not authorized";
			break;
		case 532:
			message = "DVR not ready";
			break;
		default:
			message = "Unrecognized response code: " + responseCode;
			break;
		}
		return message;
	}
}
