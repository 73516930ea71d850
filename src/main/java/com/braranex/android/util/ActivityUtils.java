/*
 * Static checks on the build, an activity's lifecycle, installed packages and developer settings;
 * the class holds no state and cannot be constructed.
 */
package com.braranex.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.braranex.android.service.devprefs.DeveloperPreferenceStore;

/**
 * Facts about the running build and activities.
 */
public final class ActivityUtils {

    private static final String PLAY_SERVICES_PACKAGE = "com.google.android.gms";

    private ActivityUtils() {
    }

    /**
     * Uses the context given, since it runs before the application instance is set.
     */
    public static boolean isDebugBuild(Context context) {
        // `FLAG_DEBUGGABLE` mirrors the manifest's debuggable setting, which debug builds turn on.
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isActive(Activity activity) {
        // Null counts as inactive.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * Casting needs Google Play services on the device.
     */
    public static boolean isCastSupported(Context context) {
        try {
            // Only presence is checked, so any installed version returns true; a missing package
            // throws `NameNotFoundException`, which becomes false.
            context.getPackageManager().getPackageInfo(PLAY_SERVICES_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isLoggingEnabled(Context context) {
        // The context is not used; the answer comes from the developer preference store.
        return DeveloperPreferenceStore.getInstance().isLogging();
    }

    /**
     * Whether the device's proxy must be kept when the config asks to disable it; none is listed.
     */
    public static boolean isProxyExempt(Context context) {
        return false;
    }
}
