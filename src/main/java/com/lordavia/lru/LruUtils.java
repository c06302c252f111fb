/*
 * Shared flags and the API-level check for the image cache classes.
 */
package com.lordavia.lru;

import android.os.Build;

public class LruUtils {
    /** Extra logging in the cache classes; off. */
    public static final boolean DEBUG = false;

    /**
     * From API 11 on, bitmap pixels live on the Java heap, so a cached bitmap needs no drawable
     * that recycles it by hand.
     */
    public static boolean isNewApiLevel() {
        // HONEYCOMB is API level 11.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }
}
