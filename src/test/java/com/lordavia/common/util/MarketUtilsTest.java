/*
 * Checks which store link MarketUtils opens. When an app resolves the market scheme, the intent
 * uses that scheme and is pinned to the store package. Otherwise it is a web address that any
 * browser may open.
 */
package com.lordavia.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MarketUtilsTest {

    /**
     * A package name that serves only as the link target.
     */
    private static final String PRO = "com.lordavia.shortvideoeditor.pro";

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void opensTheWebWithoutAStoreApp() {
        // No activity handles the market scheme yet, so the web page opens and the intent names no
        // package.
        MarketUtils.openAppInStore(activity, PRO);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=" + PRO, details.getDataString());
        assertNull(details.getPackage());

        MarketUtils.openDeveloperStore(activity);
        assertEquals("https://play.google.com/store/search?q=pub:ExamplePublisher",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void opensTheStoreAppWhenItIsInstalled() {
        // The package manager must find a store component with a VIEW filter for the market scheme
        // before the market link is used.
        ComponentName store = new ComponentName("com.android.vending", "com.android.vending.AssetBrowserActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("market");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(store);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(store, filter);

        MarketUtils.openAppInStore(activity, PRO);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=" + PRO, details.getDataString());
        assertEquals("com.android.vending", details.getPackage());
    }
}
