/*
 * Declares a single callback for moving the settings UI to a screen named by an activity class.
 */
package com.braranex.android.ui.settings;

public interface SettingsNavigator {
    void navigateTo(Class<?> activityType);
}
