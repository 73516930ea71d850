/*
 * Decides where the app goes after startup and starts the auto-load that must finish first.
 * fetchConfigThenNavigate reads the remembered last activity from string storage to switch on
 * extra loader work. It then queues the STB root, capabilities and, optionally, legacy cookies,
 * and wraps the caller's listener. Once that listener has fired, the splash screen calls
 * navigateFromSplash, which either starts Home or walks a priority list of activities. That walk
 * skips each activity that the SDK checks, the network video status or the user's capabilities
 * rule out. The static exitRequested flag lets the next navigation finish the splash instead of
 * routing anywhere.
 */
package com.braranex.android.ui.login;

import android.app.Activity;
import android.content.Intent;

import com.BHTV.R;
import com.braranex.android.service.analytics.Analytics;
import com.braranex.android.service.autoload.AutoLoadListener;
import com.braranex.android.service.autoload.AutoLoader;
import com.braranex.android.service.autoload.AutoLoader.AutoLoadResourceType;
import com.braranex.android.service.capabilities.CapabilitiesService;
import com.braranex.android.service.capabilities.CapabilityType;
import com.braranex.android.service.devprefs.DeveloperPreferenceStore;
import com.braranex.android.service.networkstatus.NetworkStatusService;
import com.braranex.android.service.stb.StbManager;
import com.braranex.android.service.storage.StringListStorage;
import com.braranex.android.ui.base.BHNApplication;
import com.braranex.android.ui.guide.GuideActivity;
import com.braranex.android.ui.home.HomeActivity;
import com.braranex.android.ui.livetv2.LiveTv2ActivityResolver;
import com.braranex.android.ui.rdvr2.RecordingViewBinder;
import com.braranex.android.ui.settings.SettingsActivity;
import com.braranex.android.ui.utils.DeviceUtils;
import com.braranex.android.ui.vod.major.VodMajorActivity;
import com.braranex.android.util.AppLog;
import com.c.a.a_2;

import java.util.ArrayList;

/**
 * Encapsulates the logic required to navigate between activities (Home, LiveTV,
 * Guide, etc.) at the time of application startup or app restart.
 * <p>
 * Depending on the device it either routes the user to the HomeActivity or to the
 * first allowed activity, starting with the last one used.
 */
public class LoginNavigator {

    /**
     * Checked and cleared by the next navigateFromSplash call, which then finishes the activity
     * instead of starting another one; it stays set until that call.
     */
    private static boolean exitRequested;

    private final static String logTag = LoginNavigator.class.getSimpleName();

    public static void setExitRequested(boolean val) {
        exitRequested = val;
    }

    /**
     * Starts up the Auto-Loader, which requests the STB root, the capabilities and, unless
     * disabled in the developer preferences, the legacy cookies.
     *
     *  When completed, the callback is signaled via the supplied AutoLoadListener.
     *
     * @param callback  callback that is invoked once the auto-load is complete (or has failed)
     */
    public static void fetchConfigThenNavigate(AutoLoadListener callback) {
        // Network status is asked to refresh before the loader runs; routing reads it again later
        // through isVideoAllowed.
        NetworkStatusService.instance.get().refreshStatus();

        AutoLoader loader = AutoLoader.INSTANCE.get();

        // The last-used activity decides which extra loader features are switched on: VOD turns on
        // auto-load and any Live TV class turns on live loading; null or any other class changes
        // neither.
        Class<?> activityClass = getLastActivity();

        if (activityClass == VodMajorActivity.class) {
            loader.setAutoLoadEnabled(true);
        }

        if (LiveTv2ActivityResolver.isLiveTv2Activity(activityClass)) {
            loader.setLiveEnabled(true);
        }

        // Wraps the caller's listener so the capabilities and STB root, when non-null, are handed
        // as strings to a_2.a, then ready and exception are forwarded unchanged and session
        // analytics are flushed only after the caller has run.
        final AutoLoadListener outboundCallback = new AutoLoadListener() {
            @Override
            public void onLoadComplete(boolean ready, Throwable exception) {
                if (CapabilitiesService.SERVICE.get().getAllCapabilities() != null) {
                    a_2.a("Capabilities", CapabilitiesService.SERVICE.get().getAllCapabilities().toString());
                }

                if (StbManager.holder.get().getStbRoot() != null) {
                    a_2.a("STB", StbManager.holder.get().getStbRoot().toString());
                }

                // forward the result
                callback.onLoadComplete(ready, exception);
                Analytics.holder.get().getSessionReporter().flushEvents();
            }
        };

        loader.start();

        // The developer option to skip legacy cookies drops only the LegacyCookies resource; STB
        // root and capabilities are always requested, and the same wrapped listener is used either
        // way.
        if(DeveloperPreferenceStore.getInstance().isSkipLegacyCookies()) {
            loader.addRequest(outboundCallback
                    , AutoLoadResourceType.StbRoot
                    , AutoLoadResourceType.Capabilities);
        }
        else {
            loader.addRequest(outboundCallback
                    , AutoLoadResourceType.StbRoot
                    , AutoLoadResourceType.Capabilities
                    , AutoLoadResourceType.LegacyCookies);
        }
    }


    private static void startHome(Activity activity) {
        activity.startActivity(new Intent(activity, HomeActivity.class));
    }

    /**
     * Called from the SplashScreen. On large screens and TV devices the user is navigated
     * to the first allowed activity, starting with the one last used; otherwise the
     * HomeActivity is started.
     *
     * @param activity  context to start the next activity in
     * @param finish    if true the activity is finished (killed) after calling this method
     */
    public static void navigateFromSplash(Activity activity, boolean finish) {
        // A pending exit request wins over routing: the flag is reset so it applies only once, and
        // the activity is finished even when finish is false.
        if (exitRequested) {
            exitRequested = false;
            activity.finish();
        } else {
            // Large screens and devices reporting the com.google.android.tv system feature get the
            // priority list; all other devices land on Home.
            if (DeviceUtils.isLargeScreen(activity) || activity.getPackageManager().hasSystemFeature("com.google.android.tv")) {
                startFirstAllowedActivity(activity);
            } else {
                startHome(activity);
            }

            if (finish) {
                activity.finish();
                // The rotate transition replaces the default animation only when the activity is
                // finished here.
                activity.overridePendingTransition(R.anim.rotate_in, R.anim.rotate_out);
            }
        }
    }

    /**.
     * Starts the first allowed activity in this priority order:
     *
     * 1. Last activity at (if set)
     * 2. LiveTV
     * 3. VOD
     * 4. Guide
     * 5. DVR
     * 6. Settings
     *
     * @param activity
     */
    private static void startFirstAllowedActivity(Activity activity) {

        // Example: last activity is Guide, the user lacks ViewGuide and video is not allowed, so
        // the list is Guide, Live TV, VOD, Guide, DVR, Settings; Guide fails its capability, Live
        // TV and VOD fail the video check, Guide fails again, and DVR starts if DvrOperations is
        // authorized, otherwise Settings.
        ArrayList<Class<?>> activities = new ArrayList<Class<?>>();

        // the user may want to go back to their last location
        if (getLastActivity() != null) {
            activities.add(getLastActivity());
        }

        activities.add(LiveTv2ActivityResolver.getActivityClass());
        activities.add(VodMajorActivity.class);
        activities.add(GuideActivity.class);
        activities.add(RecordingViewBinder.dvrActivityClass);
        activities.add(SettingsActivity.class);

        launchFirstAllowedFrom(activity, activities);
    }


    /**
     * Takes and removes the head of the list, then either starts it or recurses on the rest, so
     * the list shrinks with each call. An activity is skipped when isActivityAccessible rejects
     * it, when it is Live TV or VOD while video is not allowed, or when its capability is not
     * authorized. Settings, always last, passes every check because it maps to no capability, so
     * recursion ends there at the latest.
     */
    private static void launchFirstAllowedFrom(Activity parent, ArrayList<Class<?>> remainingActivities) {
        Class<?> activity = remainingActivities.get(0);
        remainingActivities.remove(0);

        if (!isActivityAccessible(activity)) {

            launchFirstAllowedFrom(parent, remainingActivities);

        } else if ((LiveTv2ActivityResolver.isLiveTv2Activity(activity) || activity == VodMajorActivity.class) && !NetworkStatusService.instance.get().getStatus().isVideoAllowed()) {
            launchFirstAllowedFrom(parent, remainingActivities);

        } else {

            // A null capability means no authorization is checked and the activity starts
            // directly.
            CapabilityType capability = getCapabilityFor(activity);

            if (capability != null) {
                if (CapabilitiesService.SERVICE.get().isAuthorizedFor2(capability)) {
                    parent.startActivity(new Intent(parent, resolveActivityClass(activity)));
                } else {
                    launchFirstAllowedFrom(parent, remainingActivities);
                }
            } else {
                parent.startActivity(new Intent(parent, resolveActivityClass(activity)));
            }
        }
    }

    /**
     * Returns its argument unchanged, so every start uses the class taken from the list.
     */
    private static Class<?> resolveActivityClass(Class<?> activity) {
        return activity;
    }

    /**
     * Only Live TV and VOD are restricted: both need a non-Honeycomb device and must pass an SDK
     * check; every other class is accessible.
     */
    private static boolean isActivityAccessible(Class<?> activity) {
        boolean result = true;

        if (LiveTv2ActivityResolver.isLiveTv2Activity(activity)) {
            result = !BHNApplication.isHoneycomb() && BHNApplication.getInstance().isSdkVersionAtLeast8();

        } else if (activity == VodMajorActivity.class) {
            result = !BHNApplication.isHoneycomb() && BHNApplication.getInstance().isSdkAtLeastEight();
        }
        return result;
    }

    /**
     * Stores the fully qualified class name under lastActivity, the same key getLastActivity reads
     * back.
     */
    public static void saveLastActivity(Class<?> activityClass) {
        String className = activityClass.getName();
        StringListStorage.instance.get().saveString("lastActivity", className);
    }

    /**
     * Returns null when nothing is stored or the stored name no longer loads; any Throwable from
     * Class.forName is logged, not thrown.
     */
    public static Class<?> getLastActivity() {
        String className = StringListStorage.instance.get().loadString("lastActivity");

        if (className != null) {
            try {
                Class<?> declared = Class.forName(className);

                // any Live TV activity is mapped to the current Live TV activity class
                if (LiveTv2ActivityResolver.isLiveTv2Activity(declared)) {
                    return LiveTv2ActivityResolver.getActivityClass();
                }
                return declared;
            } catch (Throwable t) {
                AppLog.logException(logTag, "getLastActivity()", t);
            }
        }
        return null;
    }

    /**
     * Maps each routable activity to the capability it needs; Settings and any class not listed
     * map to null, which launchFirstAllowedFrom treats as needing no authorization.
     */
    private static CapabilityType getCapabilityFor(Class<?> activity) {
        CapabilityType result = null;

        if (activity == GuideActivity.class) {
            result = CapabilityType.ViewGuide;
        } else if (activity == RecordingViewBinder.dvrActivityClass) {
            result = CapabilityType.DvrOperations;
        } else if (LiveTv2ActivityResolver.isLiveTv2Activity(activity)) {
            result = CapabilityType.WatchLive;
        } else if (activity == VodMajorActivity.class) {
            result = CapabilityType.WatchOnDemand;
        } else if (activity == SettingsActivity.class) {
            result = null;
        }

        return result;
    }
}
