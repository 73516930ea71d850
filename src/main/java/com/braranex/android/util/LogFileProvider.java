/*
 * Content provider that opens a file from the app's cache directory, named by the last segment of
 * the requested URI. Files are opened read-only and every file is reported as a zip. The query,
 * insert, delete and update operations do nothing.
 */
package com.braranex.android.util;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Serves the log zip that ErrorReporter writes to the cache directory, as
 * content://com.braranex.android.util.logfileprovider/BHTVLog.zip, to the mail app it is sent with.
 */
public class LogFileProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        // Nothing to set up; returning true reports a successful load.
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File cacheDir = getContext().getCacheDir();
        // Only the last path segment is used, so any directories in the URI are ignored.
        File file = new File(cacheDir, uri.getLastPathSegment());
        try {
            // Canonical paths resolve ".." and symbolic links; a name that would land outside the
            // cache directory, or on the directory itself, is refused as not found.
            if (!file.getCanonicalPath().startsWith(cacheDir.getCanonicalPath() + File.separator)) {
                throw new FileNotFoundException(uri.toString());
            }
        } catch (IOException e) {
            throw new FileNotFoundException(uri.toString());
        }
        // Opened read-only whatever mode the caller asks for.
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return "application/zip";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
