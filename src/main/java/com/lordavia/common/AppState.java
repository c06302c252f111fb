/*
 * Holds two pieces of app-wide state: the in-process broadcast channel and a flag set when the
 * user goes to rate the app. Both go through static methods, so any screen can use them without a
 * reference. They rely on MyApp having run onCreate, since the broadcast manager is fetched from
 * its context.
 */
package com.lordavia.common;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * App-wide state: the in-app broadcasts, and whether the user has gone to rate the app in this
 * run.
 */
public class AppState {

    /** Sent by AdAdapter after it inserts ads; the list screen listens for it. */
    public static final String INSERT_AD_ACTION = "Insertadsuccess";
    /**
     * Same string as INSERT_AD_ACTION, so a receiver filtered on either name gets the same
     * broadcasts.
     */
    public static final String ACTION_LIST_UPDATE = INSERT_AD_ACTION;

    /**
     * Kept only in memory, so it starts false again each time the process starts.
     */
    private static boolean rated;

    public static void send(Intent intent) {
        // LocalBroadcastManager delivers only to receivers registered through it in this process,
        // such as those added by registerReceiver below.
        LocalBroadcastManager.getInstance(MyApp.getContext()).sendBroadcast(intent);
    }

    public static void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        LocalBroadcastManager.getInstance(MyApp.getContext()).registerReceiver(receiver, filter);
    }

    public static void markRated() {
        rated = true;
    }

    public static boolean isRated() {
        return rated;
    }
}
