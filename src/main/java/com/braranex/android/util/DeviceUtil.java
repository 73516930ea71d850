package com.braranex.android.util;

import android.os.Build;

public class DeviceUtil {

    /**
     * true if it is a Kindle Fire device.
     */
    public static boolean isKindle() {
        // Matches both older "Kindle" model names and newer "KF" prefixed ones.
        return Build.MANUFACTURER.equals("Amazon") && (Build.MODEL.startsWith("Kindle") || Build.MODEL.startsWith("KF"));
    }

}
