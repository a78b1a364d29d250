package com.fenreria.sdk;

import android.content.Context;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Downloaded images under the app's cache directory, one file per url, named by keyFor(url).
 */
public final class DiskCache {

    private static DiskCache instance;

    private final Context appContext;

    private DiskCache(Context appContext) {
        this.appContext = appContext;
    }

    public static synchronized DiskCache getInstance(Context context) {
        // Holding the application context keeps the static field from retaining an activity.
        Context appContext = context.getApplicationContext();
        // A new instance is made only when the application context differs from the stored one.
        if (instance == null || instance.appContext != appContext) {
            instance = new DiskCache(appContext);
        }
        return instance;
    }

    /**
     * The hex MD5 of the url, safe to use as a file name.
     */
    public static String keyFor(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
            StringBuilder key = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff maps the byte to 0..255, so each gives exactly two digits and every key
                // is 32 characters.
                key.append(String.format("%02x", b & 0xff));
            }
            return key.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 is required on every Java platform, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The cache folder, created if it is missing.
     */
    public File getDirectory() {
        File directory = new File(appContext.getCacheDir(), "images");
        // The mkdirs result is ignored; it is false when the folder already exists.
        directory.mkdirs();
        return directory;
    }

    /**
     * The cached file for the url, or null if there is none.
     */
    public File getFile(String url) {
        File file = new File(getDirectory(), keyFor(url));
        return file.exists() ? file : null;
    }

    /**
     * Moves the file into the cache as the url's entry, replacing any earlier one.
     */
    public void put(String url, File file) {
        File target = new File(getDirectory(), keyFor(url));
        // Neither result is checked; if the rename fails, the old entry is already gone and
        // getFile returns null.
        target.delete();
        file.renameTo(target);
    }
}
