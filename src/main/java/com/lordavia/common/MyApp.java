/*
 * The Application object: it records itself in a static field, starts the WallF library, and
 * exposes a shared thread pool and a main-thread poster. The build checks derive only from
 * BuildConfig constants. isAdFree and isPro reduce to isProVersion, and shouldShowAds is its
 * negation. The retry counters are public mutable statics read and changed from outside this
 * class.
 */
package com.lordavia.common;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cyledex.wallf.WallFManager;
import com.cyledex.wallf.settings.ProxySettings;
import com.lordavia.videoformatconversion.BuildConfig;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The Application: starts the WallF library, runs background work, and answers what the build
 * is. Pro and ad-free are purchase states: nothing here sets them, so they stay false.
 */
public class MyApp extends Application {

    /** How often BaseActivity may find no running tasks before it takes the app as in background. */
    public static int retryCount = 0;
    /**
     * Compared against retryCount; with 3, the fourth empty check is the one that trips.
     */
    public static int retryLimit = 3;

    private static MyApp instance;
    /**
     * A cached pool creates threads on demand and reuses idle ones, so submitted tasks never wait
     * in a queue.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the library starts, so getContext and getInstance already return this object
        // during its initialisation.
        instance = this;
        WallFManager.getInstance().initialize(this, new ProxySettings());
    }

    public static MyApp getInstance() {
        return instance;
    }

    public static Context getContext() {
        // Null if called before onCreate, for example from a static initialiser that runs earlier.
        return instance;
    }

    public static ExecutorService getExecutor() {
        return executor;
    }

    public static void runOnUiThread(Runnable runnable) {
        // Always posts, even when called on the main thread, so the runnable runs after the
        // current message finishes. A new Handler is made on each call.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** The pro build is the one whose application id is the pro id. */
    public static boolean isProVersion() {
        return BuildConfig.PRO_APPLICATION_ID.equals(BuildConfig.APPLICATION_ID);
    }

    public static boolean isPro() {
        return isProVersion();
    }

    public static boolean isAdFree() {
        // Example: a non-pro application id gives isProVersion false, so isAdFree is false and
        // shouldShowAds is true.
        return isPro();
    }

    public static boolean shouldShowAds() {
        return !isAdFree();
    }

    public static boolean isGooglePlay() {
        return "google".equals(BuildConfig.FLAVOR);
    }

    /** Builds for China carry the ".cn" application id. */
    public static boolean isOverseas() {
        return !BuildConfig.APPLICATION_ID.endsWith(".cn");
    }

    /** The exit sheet stops asking for a rating once the user went to rate in this run. */
    public static boolean shouldSkipRating() {
        return AppState.isRated();
    }

    public static boolean useShareChooser() {
        return true;
    }
}
