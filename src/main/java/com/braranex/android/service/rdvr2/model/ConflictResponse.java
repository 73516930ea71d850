package com.braranex.android.service.rdvr2.model;

import com.braranex.android.util.GsonMappedWithPostProcessing;

public class ConflictResponse extends RdvrResponse implements
		GsonMappedWithPostProcessing {
	private RecordingList conflicts;

	@Override
	public void finishedReading() {
		// Any reported conflict turns the response into a failure even when the service reported
		// success; a null or empty list leaves success unchanged.
		if (conflicts != null && !conflicts.isEmpty()) {
			this.setSuccess(false);
		}
	}

	/**
	 * recordings that conflict with this new one.
	 * 
	 * @return the conflicts
	 */
	public RecordingList getConflicts() {
		return conflicts;
	}

	/**
	 * @param conflicts
	 *            the conflicts to set
	 */
	public ConflictResponse setConflicts(RecordingList conflicts) {
		this.conflicts = conflicts;
		return this;
	}

	/**
	 * @return true if there is at least one conflict
	 */
	public boolean hasConflicts() {
		return conflicts != null && conflicts.size() > 0;
	}
}
