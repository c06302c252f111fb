/*
 * Thin wrappers over android.util.Log at debug, info, warn and error levels. Each level has forms
 * with and without a tag; d, debug and log are interchangeable names for the same debug call.
 */
package com.lordavia.common;

import android.util.Log;

/**
 * Log helpers over android.util.Log. The forms without a tag log under TAG.
 */
public class LogUtils {

    /**
     * Every form without a tag argument logs under this tag.
     */
    private static final String TAG = "ShortVideoEditor";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    /**
     * The throwable's stack trace is appended to the message.
     */
    public static void d(String msg, Throwable tr) {
        Log.d(TAG, msg, tr);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void debug(String msg, Throwable tr) {
        Log.d(TAG, msg, tr);
    }

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    /**
     * No tagged form exists for warn, so warnings always use TAG.
     */
    public static void warn(String msg) {
        Log.w(TAG, msg);
    }

    /**
     * Same as the three-argument error below.
     */
    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }

    public static void error(String msg, Throwable tr) {
        Log.e(TAG, msg, tr);
    }

    public static void error(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
