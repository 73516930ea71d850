/*
 * Stand-in for the Volley HTTP library's disk cache: response bodies in files under a root
 * directory, one per URL, the oldest removed when the total passes the byte limit.
 */
package com.android.volley.toolbox;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

public class DiskBasedCache {

    private final File rootDirectory;
    private final int maxCacheSizeInBytes;

    public DiskBasedCache(File rootDirectory, int maxCacheSizeInBytes) {
        this.rootDirectory = rootDirectory;
        this.maxCacheSizeInBytes = maxCacheSizeInBytes;
    }

    private File fileFor(String key) {
        return new File(rootDirectory, Integer.toHexString(key.hashCode()) + "-" + key.length());
    }

    public synchronized byte[] get(String key) {
        File file = fileFor(key);
        if (!file.isFile()) {
            return null;
        }
        byte[] data = new byte[(int) file.length()];
        try {
            FileInputStream in = new FileInputStream(file);
            try {
                int offset = 0;
                int read;
                while (offset < data.length && (read = in.read(data, offset, data.length - offset)) != -1) {
                    offset += read;
                }
            } finally {
                in.close();
            }
            file.setLastModified(System.currentTimeMillis());
            return data;
        } catch (IOException e) {
            return null;
        }
    }

    public synchronized void put(String key, byte[] data) {
        if (data == null || data.length > maxCacheSizeInBytes) {
            return;
        }
        rootDirectory.mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(fileFor(key));
            try {
                out.write(data);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            return;
        }
        prune();
    }

    private void prune() {
        File[] files = rootDirectory.listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File file : files) {
            total += file.length();
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (int i = 0; i < files.length && total > maxCacheSizeInBytes; i++) {
            total -= files[i].length();
            files[i].delete();
        }
    }
}
