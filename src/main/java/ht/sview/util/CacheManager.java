/*
 * Saves a JSON array to one file per key and reads it back until its lifetime ends. Each file
 * holds the expiry in epoch milliseconds on its first line and the array text after it; reading
 * past that time deletes the file. One shared instance serves the app, and its put and read lock
 * on it, so the two do not overlap within the process.
 */
package ht.sview.util;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * A small disk cache of JSON lists (the first page of a list shown before the network answers),
 * one file per key in the app's cache folder, each with a lifetime in seconds.
 */
public class CacheManager {
    private static CacheManager instance;
    private final File dir;

    /**
     * Taking the application context keeps the singleton from holding an Activity that was passed
     * in.
     */
    private CacheManager(Context context) {
        dir = new File(context.getApplicationContext().getCacheDir(), "CacheManager");
        dir.mkdirs();
    }

    public static synchronized CacheManager getInstance(Context context) {
        if (instance == null) {
            instance = new CacheManager(context);
        }
        return instance;
    }

    public static CacheManager get(Context context) {
        return getInstance(context);
    }

    /** Stores the list under the key for the given number of seconds. */
    public synchronized void put(String key, JSONArray value, int saveTimeSeconds) {
        // The long factor keeps large lifetimes from overflowing int: 30 days is 2,592,000 s,
        // which times 1000 exceeds the int range.
        long expiry = System.currentTimeMillis() + saveTimeSeconds * 1000L;
        Writer out = null;
        try {
            out = new OutputStreamWriter(new FileOutputStream(new File(dir, fileName(key))), "UTF-8");
            out.write(expiry + "\n" + value.toString());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(out);
        }
    }

    public void putJsonArray(String key, JSONArray value, int saveTimeSeconds) {
        put(key, value, saveTimeSeconds);
    }

    /** The list stored under the key, or null when there is none or it has expired. */
    public synchronized JSONArray getAsJSONArray(String key) {
        File file = new File(dir, fileName(key));
        if (!file.exists()) {
            return null;
        }
        BufferedReader in = null;
        try {
            in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            // An empty file gives a null first line and a non-numeric one fails to parse; both are
            // RuntimeExceptions, caught below and returned as null.
            long expiry = Long.parseLong(in.readLine().trim());
            if (System.currentTimeMillis() > expiry) {
                // Closed before the delete, then cleared so the finally block does not close it a
                // second time.
                close(in);
                in = null;
                file.delete();
                return null;
            }
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = in.readLine()) != null) {
                sb.append(line).append('\n');
            }
            return new JSONArray(sb.toString());
        } catch (IOException | JSONException | RuntimeException e) {
            return null;
        } finally {
            close(in);
        }
    }

    public JSONArray getJsonArray(String key) {
        return getAsJSONArray(key);
    }

    public JSONArray getJSONArray(String key) {
        return getAsJSONArray(key);
    }

    public JSONArray getArray(String key) {
        return getAsJSONArray(key);
    }

    /**
     * Keys map to their hashCode in decimal, e.g. "abc" to file 96354; keys with equal hash codes
     * share one file, and a null key throws.
     */
    private static String fileName(String key) {
        return String.valueOf(key.hashCode());
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
