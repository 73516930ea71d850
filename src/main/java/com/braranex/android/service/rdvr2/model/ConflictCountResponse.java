package com.braranex.android.service.rdvr2.model;

/**
 * Number of conflicting recordings for the selected STB.
 * 
 */
public class ConflictCountResponse extends RdvrResponse {
	/**
	 * Defaults to 0 until set.
	 */
	private int conflictCount;

	/**
	 * @return the conflictCount
	 */
	public int getConflictCount() {
		return conflictCount;
	}

	/**
	 * @param conflictCount
	 *            the conflictCount to set
	 */
	public ConflictCountResponse setConflictCount(
			int conflictCount) {
		this.conflictCount = conflictCount;
		return this;
	}
}
