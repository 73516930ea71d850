/*
 * Helper methods for event trackers that gather device, account and playback facts from other
 * services and format values for reports. Nothing is cached: each call reads the services again,
 * so a report shows the state at the moment it is built.
 */
package com.braranex.android.service.analytics;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.braranex.android.service.InstallationIdProvider;
import com.braranex.android.service.ServiceManager;
import com.braranex.android.service.devprefs.DeveloperPreferenceStore;
import com.braranex.android.service.stb.Stb;
import com.braranex.android.service.stb.StbManager;
import com.braranex.android.service.stb.StbRoot;
import com.braranex.android.service.vod.VodEvent;
import com.braranex.android.service.vod.VodInProgressEvent;
import com.braranex.android.service.vod.VodManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Helpers shared by the event trackers: device facts, the API host and value formatting.
 */
public abstract class BaseEventTracker {

    protected String getDeviceId() {
        return InstallationIdProvider.holder.get().getInstallationId();
    }

    /**
     * As DeviceUtils.isTablet, without reaching into the UI layer: 600dp and wider.
     */
    protected boolean isTablet() {
        // smallestScreenWidthDp does not change with rotation, so a device is classed the same in
        // both orientations: 599 is not a tablet, and 600 is.
        return ServiceManager.getAppContext().getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    protected int getSdkLevel() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * The build whose debug flag decides the reported environment: the application's.
     */
    protected Context getBuildConfig() {
        // Returns the application context rather than an Activity, so nothing tied to one screen
        // is held.
        return ServiceManager.getAppContext();
    }

    /**
     * A product provider is "product_provider"; the part before the first '_' is the product.
     */
    protected String getProduct(String productProvider) {
        // Both this method and getProvider split at the first '_': "abc_def_x" gives product "abc"
        // and provider "def_x". With no '_', both return the whole string, and null gives "".
        if (productProvider == null) {
            return "";
        }
        int index = productProvider.indexOf('_');
        return index < 0 ? productProvider : productProvider.substring(0, index);
    }

    protected String getProvider(String productProvider) {
        if (productProvider == null) {
            return "";
        }
        int index = productProvider.indexOf('_');
        return index < 0 ? productProvider : productProvider.substring(index + 1);
    }

    protected String getApiHost() {
        // The host of the root video services URL from the developer preferences; a value with no
        // host part gives "" rather than null.
        String host = Uri.parse(DeveloperPreferenceStore.getInstance().getRootVideoServices()).getHost();
        return host == null ? "" : host;
    }

    /**
     * Seconds into the asset where playback resumes; 0 when it is not in progress.
     */
    protected long getPlaybackTimestamp(VodEvent event) {
        // Looks the asset up by its id in VodManager's playback tracker; an asset that is not
        // found yields 0.
        VodInProgressEvent inProgress = VodManager.instance.get().getPlaybackTracker().findByAssetId(event.getId());
        return inProgress == null ? 0 : inProgress.getPositionSec();
    }

    protected String formatGmTime(long gmTimeSec) {
        // A new formatter is made per call, since SimpleDateFormat is not thread-safe. Locale.US
        // keeps ASCII digits, and the seconds are multiplied by 1000 because Date takes
        // milliseconds.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(gmTimeSec * 1000));
    }

    /**
     * "noSTB", or the count of boxes and of DVR boxes, e.g. "STB:2,DVR:1".
     */
    protected String getStbState() {
        StbRoot stbRoot = StbManager.holder.get().getStbRoot();
        // Any missing level or an empty list counts as no box; otherwise, three boxes of which one
        // is a DVR give "STB:3,DVR:1".
        if (stbRoot == null || stbRoot.getStbInfo() == null || stbRoot.getStbInfo().getSetTopBoxes() == null
                || stbRoot.getStbInfo().getSetTopBoxes().isEmpty()) {
            return "noSTB";
        }
        int dvrs = 0;
        for (Stb stb : stbRoot.getStbInfo().getSetTopBoxes()) {
            if (stb.isDvr()) {
                dvrs++;
            }
        }
        return "STB:" + stbRoot.getStbInfo().getSetTopBoxes().size() + ",DVR:" + dvrs;
    }
}
