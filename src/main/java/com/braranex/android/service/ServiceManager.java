/*
 * Keeps a static list of every ServiceSingleton holder together with the application context.
 * Holders register themselves when constructed. clearAll, cleanupAfterLogout and clearPrelogin
 * each broadcast a ClearEvent to every holder, and a holder drops its instance only if it is
 * subscribed to that event. init must run before services that need the context are created. The
 * remaining helpers read time-zone, capability, network-status and configuration state from other
 * services.
 */
package com.braranex.android.service;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.braranex.android.service.auth.BhtvLoginService;
import com.braranex.android.service.capabilities.CapabilitiesService;
import com.braranex.android.service.config.ActivityConfigHolder;
import com.braranex.android.service.devprefs.DeveloperPreferenceStore;
import com.braranex.android.service.networkstatus.NetworkStatusService;
import com.braranex.android.service.stb.StbInfo;
import com.braranex.android.service.stb.StbManager;
import com.braranex.android.service.stb.StbRoot;
import com.braranex.android.util.AppLog;

import java.util.ArrayList;
import java.util.TimeZone;

public class ServiceManager {

    private static final String TAG = ServiceManager.class.getSimpleName();
    private static ArrayList<ServiceSingleton<?>> services = new ArrayList<ServiceSingleton<?>>();
    private static Context appContext;
    private static boolean cleanupPending = false;

    /**
     * Called from the ServiceSingleton constructor, so holders are listed in the order they are
     * constructed, and nothing removes them.
     */
    static void register(ServiceSingleton<?> serviceSingleton)
    {
        services.add(serviceSingleton);
    }

    public static void clearAll()
    {
        cleanupPending = false;
        clearOnEvent(ServiceSingleton.ClearEvent.CLEARALL);
    }

    /**
     * Resets the pending flag in both branches. LOGOUT clearing happens only while the login
     * service reports a logged-in user.
     */
    public static void cleanupAfterLogout()
    {
        cleanupPending = false;
        if (!BhtvLoginService.SINGLETON.get().isLoggedIn()) {
            AppLog.info(TAG, "cleanupAfterlogOut() already logged out");
        } else {
            clearOnEvent(ServiceSingleton.ClearEvent.LOGOUT);
        }
    }

    public static void clearPrelogin()
    {
        clearOnEvent(ServiceSingleton.ClearEvent.PRELOGIN);
    }

    private static void clearOnEvent(ServiceSingleton.ClearEvent clearEvent)
    {
        // The new Exception is only logged so that the caller's stack trace is recorded; nothing
        // is thrown.
        AppLog.warn(TAG,"clear() clearOnEvent=" + clearEvent,new Exception("Intentional Exception to track context of call to ServiceMgr.clear()"));
        for(ServiceSingleton serviceSingleton:services)
        {
            serviceSingleton.onClearEvent(clearEvent);
        }
    }

    public static void init(Context applicationContext, Application applicationClass)
    {
        Log.i(TAG, "setAppContext() ctx=" + applicationContext.getClass().getSimpleName()+", appl="+applicationClass.getClass().getSimpleName());
        // The context is stored before DeveloperPreferenceStore is initialized with it.
        appContext = applicationContext;
        DeveloperPreferenceStore.initialize(applicationContext);

    }

    public static Context getAppContext() {
        return appContext;

    }

    public static boolean isReady() {
        // Checks isSet() before get() so that this query does not create the login service when
        // none exists.
        return appContext != null && BhtvLoginService.SINGLETON.isSet() && BhtvLoginService.SINGLETON.get().isLoggedIn();
    }

    public static void markCleanupPending() {
        // Set here and cleared by clearAll and cleanupAfterLogout, but not by clearPrelogin.
        cleanupPending = true;
    }
    public static boolean isCleanupPending() {
        return cleanupPending;
    }

    /**
     * Get the time zone of the STB.
     *
     * @return The time zone of the STB, or the device's time zone if the STB's zone could not be
     *   determined.
     */
    public static TimeZone getStbTimeZone() {
        // Falls back to the device zone unless both StbRoot and StbInfo are present.
        TimeZone stbTimeZone = TimeZone.getDefault();
        StbRoot stbRoot = StbManager.holder.get().getStbRoot();
        if (stbRoot != null) {
            StbInfo stbInfo = stbRoot.getStbInfo();
            if (stbInfo != null) {
                stbTimeZone = stbInfo.getTimeZone();
            }
        }

        return stbTimeZone;
    }

    public static boolean isCapabilityAvailable(){
        boolean rvalue=false;
        try {
            // True only when the guide cannot be viewed but watching is allowed. Any exception
            // leaves the result false.
            rvalue= !CapabilitiesService.SERVICE.get().canViewGuide() &&CapabilitiesService.SERVICE.get().canWatch();
        }catch (Exception e){
            e.printStackTrace();
        }

        return rvalue;
    }

    /**
     * Method to check if service is out of home
     */
    public static boolean isOutOfHome2() {
        return NetworkStatusService.instance.get().getStatus().isOutOfHome();
    }

    /**
     * Method to check if flick to stream is enabled by service config
     */
    public static boolean isFlickToStreamEnabled2() {
        return ActivityConfigHolder.CONFIG_HOLDER.get().getConfigRoot().getSettings().isFlickToStreamEnabled();
    }

    public static TimeZone getEffectiveTimeZone() {

        TimeZone rv;
        // the STB time zone is only consulted once the user is logged in
        if(ServiceManager.isReady() && DeveloperPreferenceStore.getInstance().isHeadendTimeZoneEnabled()){
            rv = getStbTimeZone();
        }else{
             rv = TimeZone.getDefault();
        }
        return  rv;
    }
}
