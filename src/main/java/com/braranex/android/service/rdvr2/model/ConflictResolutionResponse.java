package com.braranex.android.service.rdvr2.model;

/**
 * Response to a conflict resolution task.
 * 
 */
public class ConflictResolutionResponse extends RdvrResponse {
	private RdvrResponse deleteResponse;
	private ConflictResponse rescheduleResponse;

	/**
	 * @return the deleteResponse
	 */
	public RdvrResponse getDeleteResponse() {
		return deleteResponse;
	}

	/**
	 * @param deleteResponse
	 *            the deleteResponse to set
	 */
	public void setDeleteResponse(RdvrResponse deleteResponse) {
		// The delete result's code and success flag overwrite this response's own, so whichever
		// setter runs last decides the overall outcome.
		this.deleteResponse = deleteResponse;

		this.setResponseCode(deleteResponse.getResponseCode());
		this.setSuccess(deleteResponse.isSuccess());
	}

	/**
	 * @return the rescheduleResponse
	 */
	public ConflictResponse getRescheduleResponse() {
		return rescheduleResponse;
	}

	/**
	 * @param rescheduleResponse
	 *            the rescheduleResponse to set
	 */
	public void setRescheduleResponse(ConflictResponse rescheduleResponse) {
		// This also overwrites the code and success flag, so calling it after setDeleteResponse
		// makes the reschedule result win.
		this.rescheduleResponse = rescheduleResponse;

		this.setResponseCode(rescheduleResponse.getResponseCode());
		this.setSuccess(rescheduleResponse.isSuccess());
	}
}
