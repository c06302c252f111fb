/*
 * Checks how ShareUtils builds share intents. A video goes straight to the named platform's app
 * when the package manager resolves one; otherwise it goes through the system chooser and a toast
 * appears. Default content is plain text that ends in the store link. chosen() unwraps the chooser
 * so the send intent inside it can be inspected.
 */
package com.lordavia.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.lordavia.shortvideoeditor.cn.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareUtilsTest {

    /**
     * JUnit makes a new instance for every test, so each test gets its own resumed activity and
     * its own queue of started activities.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void sharesVideoToThePlatformAppOrElseThroughTheChooser() throws Exception {
        // No activity is registered for the platform yet, so this share falls back to the chooser.
        ShareUtils.shareToPlatform(activity, ShareUtils.SharePlatform.FACEBOOK, "/sdcard/clip.mp4");
        Intent send = chosen(shadowOf(activity).getNextStartedActivity());
        assertEquals("video/*", send.getType());
        assertEquals(Uri.fromFile(new File("/sdcard/clip.mp4")), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(activity.getString(R.string.not_support_share_mode), ShadowToast.getTextOfLatestToast());

        ComponentName facebook = new ComponentName("com.facebook.katana", "com.facebook.katana.ShareActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("video/*");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(facebook);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(facebook, filter);
        ShareUtils.shareToPlatform(activity, ShareUtils.SharePlatform.FACEBOOK, "/sdcard/clip.mp4");
        assertEquals(facebook, shadowOf(activity).getNextStartedActivity().getComponent());
    }

    @Test
    public void defaultContentIsTextWithTheStoreLink() {
        ShareUtils.shareDefaultContent(activity, ShareUtils.SharePlatform.OTHER);
        Intent send = chosen(shadowOf(activity).getNextStartedActivity());
        assertEquals("text/plain", send.getType());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains(activity.getString(R.string.share_content, activity.getString(R.string.app_name))));
        assertTrue(text, text.endsWith("https://play.google.com/store/apps/details?id=" + activity.getPackageName()));
    }

    /**
     * Fails unless the intent is a chooser, then returns the send intent it wraps in EXTRA_INTENT.
     */
    private static Intent chosen(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }
}
