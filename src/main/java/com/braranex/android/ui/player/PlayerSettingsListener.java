/*
 * Callback for changes made to the caption and SAP switches in AccessibilityDialog.
 */
package com.braranex.android.ui.player;

public interface PlayerSettingsListener {
    void onCaptionsToggled(boolean enabled);

    void onSapToggled(boolean enabled);
}
