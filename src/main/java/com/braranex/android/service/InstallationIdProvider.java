package com.braranex.android.service;

import com.braranex.android.util.AppLog;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

/**
 * Installation Id provider service
 */
public class InstallationIdProvider {
    /**
     * Registered with no clear events, so ServiceManager clears never drop this instance.
     */
    public static final ServiceSingleton<InstallationIdProvider> holder = new ServiceSingleton<>(InstallationIdProvider.class, new ServiceSingleton.ClearEvent[0]);
    /**
     * Static, so the ID is shared by every instance and survives instance recreation.
     */
    private static String installationId = null;

    private boolean created = false;

    /**
     * Returns the installation ID.
     * The first time this is called it will either:
     * a. Create a new unique ID
     * b. Locate a file from older versions of the app which served the same purpose and use that
     *
     * Once created we record the ID in persistent storage so it can be reused
     */
    public synchronized String getInstallationId() {
        // Synchronized so concurrent first calls cannot generate two different IDs.
        if (InstallationIdProvider.installationId == null) {
            // initialize from persistent storage
            try {
                // If the preference already exists use it
                InstallationIdProvider.installationId = Preferences.holder.get().getString("INSTALLATION");
                if (InstallationIdProvider.installationId == null) {
                    // If the preference does not already exist check for the legacy file
                    File installation = new File(ServiceManager.getAppContext().getFilesDir(), "INSTALLATION");
                    if (!installation.exists()) {
                        // No preference and no legacy file => generate new UUID for the installation ID
                        InstallationIdProvider.installationId = UUID.randomUUID().toString();
                        created = true;
                    } else {
                        // Legacy file exists – use that and clean it up
                        InstallationIdProvider.installationId = InstallationIdProvider.readFile(installation);
                        // Deleted only after being read; the preference written below becomes the
                        // single source.
                        InstallationIdProvider.deleteFile(installation);
                    }
                    // Convert legacy file ID or save the newly generated ID to preferences
                    Preferences.holder.get().setString("INSTALLATION", InstallationIdProvider.installationId);
                }
            } catch (Exception e) {
                AppLog.logException("InstallationIdProvider","getInstallationId() error",e);
                InstallationIdProvider.installationId = UUID.randomUUID().toString();
                created = true;
                Preferences.holder.get().setString("INSTALLATION", InstallationIdProvider.installationId);
            }
        }
        return InstallationIdProvider.installationId;
    }

    /**
     * Method to read the installation ID from the specified file.
     */
    private static String readFile(File installation) throws IOException {
        // Reads the whole file; lengths above Integer.MAX_VALUE would be truncated by the cast.
        RandomAccessFile f = new RandomAccessFile(installation, "r");
        byte[] bytes = new byte[(int) f.length()];
        f.readFully(bytes);
        f.close();
        return new String(bytes);
    }

    /**
     * Method to delete any legacy installation file
     */
    private static void deleteFile(File installation) {
        // A failed delete is only logged; the file would then be read again if the preference were
        // lost.
        boolean result = installation.delete();
        AppLog.debug("InstallationIdProvider", "File deleted : "+result);
    }
}
