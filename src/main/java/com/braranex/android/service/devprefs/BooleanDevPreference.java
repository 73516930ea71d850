/*
 * Resolves a three-state developer setting to a boolean that is forced true, forced false, or
 * taken from the caller's activity setting.
 */
package com.braranex.android.service.devprefs;

public class BooleanDevPreference {

	private DevPreferenceMode mode;
	private String name;
	private boolean enabled;
	
	protected BooleanDevPreference(DevPreferenceMode mode, String name) {
		this.name = name;
		this.mode = mode;
	}
	
	/**
	 * Also caches the resolved value in enabled for toString().
	 */
	public boolean isEnabled(boolean useActivityConfigSetting) {
		if (mode == DevPreferenceMode.USE_ACTIVITY_CONFIG) {
			enabled = useActivityConfigSetting;
		} else {
			enabled = (mode == DevPreferenceMode.DEV_PREF_TRUE);
		}
		return enabled;
	}
	
	/**
	 * Case-insensitive; any other text, such as "yes", falls back to the activity setting.
	 */
	public void parseMode(String strMode) {
		if (strMode.equalsIgnoreCase("true")) {
			mode = DevPreferenceMode.DEV_PREF_TRUE;
		} else if (strMode.equalsIgnoreCase("false")) {
			mode = DevPreferenceMode.DEV_PREF_FALSE;
		} else {
			mode = DevPreferenceMode.USE_ACTIVITY_CONFIG;		
		}
	}
	
	@Override
	public String toString() {
		return new StringBuffer("preference boolean - ").append(name).append(": type=").append(mode).append(", enabled? ").append(enabled).toString();
	}
	
	protected enum DevPreferenceMode {
		DEV_PREF_FALSE,
		DEV_PREF_TRUE,
		USE_ACTIVITY_CONFIG
	}
}
