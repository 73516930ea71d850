/*
 * Called by the recording dialogs after a schedule, update or cancel succeeds.
 */
package com.braranex.android.ui.recording;

public interface RecordingChangeListener
{
    public void onRecordingChanged();
}
