/*
 * Robolectric tests of loading a video frame into a ViewImageHolder. The shadow retriever is
 * seeded with one 320x180 frame, and each holder is keyed by path, time and target size. await
 * then pumps the main looper until a bitmap reaches the holder. The first test expects a 96x54
 * frame, and expects a second holder with the same key to get the identical bitmap at once. The
 * second test loads through an ImageWorker with a disk cache and checks that the disk copy alone
 * can serve the frame.
 */
package com.lordavia.videoformatconversion.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import com.lordavia.lru.ImageCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ImageWorkerTest {
    private static final String PATH = "/sdcard/Movies/my_clip.mp4";
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void loadsAFrameIntoTheHolderThenFromTheCache() throws Exception {
        addFrame();
        // Time 5000000 matches the frame added by addFrame, and 96x54 keeps the 16:9 shape of the
        // 320x180 source.
        String key = ViewImageHolder.buildKeyPath(PATH, 5000000, 96, 54);
        ViewImageHolder first = holder(key);
        // Nothing is delivered synchronously, so the bitmap only appears after await runs the
        // background work and the main-thread delivery.
        assertNull(first.getBitmap());
        Bitmap bitmap = await(first);
        assertEquals(96, bitmap.getWidth());
        assertEquals(54, bitmap.getHeight());

        ViewImageHolder second = holder(key);
        // assertSame rather than assertEquals shows the second holder got the cached instance, not
        // a fresh decode.
        assertSame(bitmap, second.getBitmap());
    }

    @Test
    public void aFrameOnDiskOutlivesTheMemoryCacheUntilCleared() throws Exception {
        ImageCache cache = ImageCache.create(new ImageCache.ImageCacheParams(app, "frames"));
        ImageWorker worker = new ImageWorker(app);
        worker.setImageCache(cache);
        addFrame();
        String key = ViewImageHolder.buildKeyPath(PATH, 5000000, 96, 54);
        ViewImageHolder holder = holder(key);
        worker.loadImage(holder);
        await(holder);

        // With memory evicted and the retriever's frames reset, the disk cache is the only place
        // the next 96-wide bitmap can come from.
        cache.getMemoryCache().evictAll();
        ShadowMediaMetadataRetriever.reset();
        holder = holder(key);
        worker.loadImage(holder);
        assertEquals(96, await(holder).getWidth());

        // clearCache is expected to empty both tiers, so the key is gone from memory and from
        // disk.
        cache.clearCache();
        assertNull(cache.getBitmapFromMemCache(key));
        assertNull(cache.getBitmapFromDiskCache(key));
    }

    private void addFrame() {
        ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(PATH), 5000000,
                Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888));
    }

    private ViewImageHolder holder(String key) {
        ViewImageHolder holder = new ViewImageHolder(new View(app));
        holder.setKey(key);
        return holder;
    }

    /** Waits for the background load and its delivery on the main thread. */
    private static Bitmap await(ViewImageHolder holder) throws InterruptedException {
        // 500 rounds of a 10 ms sleep cap the wait at roughly five seconds before the test fails.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (holder.getDrawable() != null && holder.getDrawable().getBitmap() != null) {
                return holder.getDrawable().getBitmap();
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no frame loaded");
    }
}
