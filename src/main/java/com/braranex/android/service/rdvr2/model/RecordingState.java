/*
 * Lifecycle states given to recordings, from scheduled through in progress to completed.
 */
package com.braranex.android.service.rdvr2.model;

public enum RecordingState {
	SCHEDULED,
	IN_PROGRESS,
	COMPLETED;
}
