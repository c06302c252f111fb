/*
 * Reads and writes ints in the private VideoFormat preferences file, which each call opens again
 * from the app context.
 */
package com.lordavia.videoformatconversion.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.lordavia.common.MyApp;
import com.lordavia.videoformatconversion.constants.Constants;

/**
 * Ints kept in the VideoFormat preferences, such as the positions chosen in the format and ratio
 * dialogs. A key never stored reads as 0.
 */
public class PrefsHelper {

    public static int getInt(String key) {
        return prefs().getInt(key, 0);
    }

    public static void putInt(String key, int value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // getInt right after sees the new value.
        prefs().edit().putInt(key, value).apply();
    }

    private static SharedPreferences prefs() {
        return MyApp.getContext().getSharedPreferences(Constants.PREF_NAME_VIDEO_FORMAT, Context.MODE_PRIVATE);
    }
}
