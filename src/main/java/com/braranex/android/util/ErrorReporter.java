/*
 * Collects diagnostics and offers them through a share chooser. sendReport builds the body from a
 * comments header, Build fields, package info and the caller's message. It then runs logcat into a
 * zip in the cache directory and attaches it by a fixed content URI when that worked. The chooser
 * starts through a one-shot PendingIntent made from the constructor's context. getFieldValue reads
 * fields by reflection, so a field a device lacks shows as "undefined" instead of failing the
 * report.
 */
package com.braranex.android.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ErrorReporter {

    /**
     * Context to use for pending Intent
     */
    private Context context;

    /**
     * Constructor for ErrorReporter
     * @param context Context to be used as parent context for PendingIntent
     */
    public ErrorReporter(Context context) {
        this.context = context;
    }

    /**
     * Opens chooser dialog to send email
     * @param report the error message to be sent
     */
    public void sendReport(String report) {
        final Intent sendReport = new Intent(Intent.ACTION_SEND);
        sendReport.setType("text/plain");
        // The subject adds the device maker, model and the current time as formatted by
        // Date.toString().
        sendReport.putExtra(Intent.EXTRA_SUBJECT,
                "BHTV Error Report for "
                + Build.MANUFACTURER + " " + Build.MODEL + " at " + new Date().toString());

        String body = "USER COMMENTS:\n\n";
        body += buildSystemInfo();
        body += buildAppInfo();
        body += "\n\nError Message:\n";
        body += report;

        sendReport.putExtra(Intent.EXTRA_TEXT, body);

        File file = createLogZip();
        // The extra carries a content URI rather than the file path; it is added only when
        // createLogZip returned a file.
        if (file != null) {
            sendReport.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.braranex.android.util.logfileprovider/BHTVLog.zip"));
        }

        sendReport.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        final Intent chooserIntent = Intent.createChooser(sendReport, "Send BHTV Error Report using...");

        PendingIntent pendingIntent;
        try {
            // Request code 0 with FLAG_ONE_SHOT lets it fire once; if sending is cancelled, the
            // trace is printed and no chooser opens.
            pendingIntent = PendingIntent.getActivity(context, 0, chooserIntent, PendingIntent.FLAG_ONE_SHOT);
            pendingIntent.send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }

    /**
     * Build a human-readable string of system information which could
     * be of interest to developer to help understand device error reports.
     */
    private String buildSystemInfo() {
        String info = "\nAndroid Build Information:";

        info += "\nVERSION.SDK_INT=" + Build.VERSION.SDK_INT;
        info += "\nVERSION.RELEASE=" + Build.VERSION.RELEASE;
        info += "\n" + getFieldValue(Build.class, null, "BOARD");
        info += "\n" + getFieldValue(Build.class, null, "BOOTLOADER");
        info += "\n" + getFieldValue(Build.class, null, "BRAND");
        info += "\n" + getFieldValue(Build.class, null, "CPU_ABI");
        info += "\n" + getFieldValue(Build.class, null, "CPU_ABI2");
        info += "\n" + getFieldValue(Build.class, null, "DEVICE");
        info += "\n" + getFieldValue(Build.class, null, "DISPLAY");
        info += "\n" + getFieldValue(Build.class, null, "FINGERPRINT");
        info += "\n" + getFieldValue(Build.class, null, "HARDWARE");
        info += "\n" + getFieldValue(Build.class, null, "HOST");
        info += "\n" + getFieldValue(Build.class, null, "ID");
        info += "\n" + getFieldValue(Build.class, null, "IS_DEBUGGABLE");
        info += "\n" + getFieldValue(Build.class, null, "MANUFACTURER");
        info += "\n" + getFieldValue(Build.class, null, "MODEL");
        info += "\n" + getFieldValue(Build.class, null, "PRODUCT");
        info += "\n" + getFieldValue(Build.class, null, "SERIAL");
        info += "\n" + getFieldValue(Build.class, null, "TAGS");
        info += "\n" + getFieldValue(Build.class, null, "TYPE");

        info += "\n";
        return info;
    }

    /**
     * Given an object, its class replaces classType and that instance's field is read; given null,
     * a static field of classType is read. Any failure, such as a field absent on this API level
     * or a null value, yields "NAME=undefined", for example "CPU_ABI2=undefined".
     */
    private String getFieldValue(Class classType, Object object, String fieldName) {
        String val = null;

        if (object != null) {
            classType = object.getClass();
        }

        try {
            val = fieldName + "=" + classType.getField(fieldName).get(object).toString();
        } catch (Throwable t) {
            val = fieldName + "=undefined";
        }

        return val;
    }

    /**
     * Build a human-readable string of application info
     * which could be of interest to developer to help understand
     * device error reports.
     */
    private String buildAppInfo() {

        PackageInfo pInfo = null;
        try {
            // Flags 0 asks only for basic package info; an unknown package returns a short
            // fallback section instead.
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return "\nApplication Information:\n" +
                    "Not available for package " + context.getPackageName()
                    + "\n";
        }

        String info = "\nApplication Information:";

        // Both go through getFieldValue with a null class, so the PackageInfo instance's own class
        // is used.
        info += "\n" + getFieldValue(null, pInfo, "versionCode");
        info += "\n" + getFieldValue(null, pInfo, "versionName");
        // The times are epoch milliseconds shown as Date strings; a failure here drops them but
        // keeps the version lines.
        try {
            info += "\nfirstInstallTime=" + new Date(pInfo.firstInstallTime).toString();
            info += "\nlastUpdateTime=" + new Date(pInfo.lastUpdateTime).toString();
        } catch (Throwable t) {
        }

        return info;
    }

    /**
     * Writes the current logcat buffer as BHTVLog.txt inside BHTVLog.zip in the cache directory,
     * replacing any earlier zip. Here -d dumps and exits, *:V takes every tag at verbose, and
     * threadtime adds timestamps and thread ids. Returns null on any failure, so no attachment is
     * added.
     */
    private File createLogZip() {

        InputStream in = null;
        ZipOutputStream out = null;
        final File file = new File(this.context.getCacheDir().toString() + "/BHTVLog.zip");

        try {
            FileOutputStream fos = new FileOutputStream(file);
            out = new ZipOutputStream(new BufferedOutputStream(fos));

            String cmd[] = {"logcat", "-v", "threadtime", "-d", "*:V"};

            Process p = Runtime.getRuntime().exec(cmd);

            in = new BufferedInputStream(p.getInputStream());
            out.putNextEntry(new ZipEntry("BHTVLog.txt"));

            byte[] data = new byte[8192];
            int count;
            // Copies 8 KB chunks until logcat's output ends.
            while((count = in.read(data)) != -1) {
                out.write(data, 0, count);
            }

        } catch (Throwable t) {
            t.printStackTrace();
            return null;
        } finally {
            // Closing the zip stream finishes the entry and the archive; close errors are ignored,
            // and the file is still returned.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
        return file;
    }
}
