/*
 * Wraps one private SharedPreferences file, opened through the app context held by ServiceManager.
 * Its synchronized setters commit each write immediately, and its getters fall back to a default.
 * The holder drops its instance on clear-all, prelogin and logout events, so the next get() opens
 * the file again.
 */
package com.braranex.android.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.braranex.android.util.AppLog;

/**
 * This Provides Utility methods to access preferences.
 * There are also a couple of methods for persisting data.
 */
public class Preferences {
    private static final String TAG = Preferences.class.getSimpleName();
    public static final ServiceSingleton<Preferences> holder = new ServiceSingleton<Preferences>(Preferences.class,ServiceSingleton.logoutPreloginEvents);
    SharedPreferences preferences;

    public Preferences() {
        // Requires ServiceManager.init to have stored the context first, since getAppContext()
        // returns null until then.
        preferences = ServiceManager.getAppContext().getSharedPreferences("TWCTV", Context.MODE_PRIVATE);
    }
    
    public synchronized void setString(String key, String val) {
        // Logs the key and value at info level before writing.
        AppLog.info(TAG, "set ", key, "=", val);
        preferences.edit().putString(key, val).commit();
    }

    public synchronized void setInt(String key, int val) {
        preferences.edit().putInt(key, val).commit();
    }

    public synchronized int getInt(String key) {
        // Returns 0 when the key is unset, so a missing value cannot be told apart from a stored
        // zero.
        return preferences.getInt(key, 0);
    }

    public synchronized void setBoolean(String key, Boolean val) {
        AppLog.info(TAG, "set ", key, "=", val);
        preferences.edit().putBoolean(key, val).commit();
    }

    public synchronized void remove2(String key) {
        preferences.edit().remove(key).commit();
	}
    
    // returns null when the key is not set
    public String getString(String name) {
    	return this.preferences.getString(name, null);
    }
  
    public String getStringOrDefault(String name, String defaultVal) {
        return this.preferences.getString(name, defaultVal);
    }
    
    public Boolean getBooleanOrDefault(String name, Boolean defaultVal) {
        // The Boolean default is unboxed here, so it must not be null.
        return this.preferences.getBoolean(name, defaultVal);
    }

}
