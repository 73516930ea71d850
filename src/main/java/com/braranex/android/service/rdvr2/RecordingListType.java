/*
 * Names the three recording lists, each kept in its own cache.
 */
package com.braranex.android.service.rdvr2;

public enum RecordingListType {
    SCHEDULED,
    COMPLETED,
    SERIES;
}
