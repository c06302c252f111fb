/*
 * Two-level bitmap cache for the list icons. A lookup tries memory first with
 * getBitmapFromMemCache, and a caller falls back to getBitmapFromDiskCache; addBitmapToCache
 * writes both levels. All disk work is serialised on diskLock, and a null diskCache makes every
 * disk method a no-op. One instance can be kept per activity through a retained fragment, and
 * clearCache, close, release and destroy differ in which levels they empty and whether the disk
 * cache reopens.
 */
package com.lordavia.lru;

import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.LruCache;

import com.jakewharton.disklrucache.DiskLruCache;
import com.lordavia.common.LogUtils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A bitmap cache in two levels: drawables in memory, in an LruCache sized as a share of the heap,
 * and PNG files on disk, in a DiskLruCache under the app's cache folder. Disk keys are the MD5 of
 * the cache key.
 */
public class ImageCache {
    private static final String TAG = "ImageCache";
    /**
     * 10 * 1024 * 1024 = 10485760 bytes, the disk level's upper bound.
     */
    private static final long DISK_CACHE_SIZE = 10 * 1024 * 1024;

    private final ImageCacheParams params;
    private final LruCache<String, BitmapDrawable> memoryCache;
    /**
     * Guards diskCache and every read, write, flush, close and delete on it.
     */
    private final Object diskLock = new Object();
    /**
     * Null after a failed open, after close, and after delete until it is reopened.
     */
    private DiskLruCache diskCache;
    /**
     * Non-null only while registered on the application context.
     */
    private ComponentCallbacks lowMemoryCallbacks;

    public static class ImageCacheParams {
        final Context context;
        final File diskCacheDir;
        /** In kilobytes. */
        int memCacheSize = 5 * 1024;
        boolean releaseOnLowMemory;

        /**
         * @param uniqueName the cache's folder under the app's cache folder
         */
        public ImageCacheParams(Context context, String uniqueName) {
            // The application context outlives any activity, so a cache held by a retained
            // fragment and its low-memory callback keep no activity alive.
            this.context = context.getApplicationContext();
            diskCacheDir = new File(context.getCacheDir(), uniqueName);
        }

        /** The memory cache takes this share of the largest heap the app may use. */
        public void setMemCacheSizePercent(float percent) {
            // Example: percent 0.25 with a 256 MiB heap gives 0.25 * 268435456 / 1024 = 65536 KB.
            memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
        }

        /** With true, the memory cache is emptied when the system runs low on memory. */
        public void setReleaseOnLowMemory(boolean releaseOnLowMemory) {
            this.releaseOnLowMemory = releaseOnLowMemory;
        }
    }

    private ImageCache(ImageCacheParams params) {
        this.params = params;
        // The limit and sizeOf share kilobyte units, so eviction starts once the stored bitmaps
        // pass memCacheSize KB.
        memoryCache = new LruCache<String, BitmapDrawable>(params.memCacheSize) {
            @Override
            protected int sizeOf(String key, BitmapDrawable value) {
                Bitmap bitmap = value.getBitmap();
                // Example: a 1080x1920 ARGB_8888 bitmap has 8294400 bytes, which counts as 8100.
                // Very small or missing bitmaps count as 1, so every entry uses some of the limit.
                return bitmap == null ? 1 : Math.max(1, bitmap.getByteCount() / 1024);
            }
        };
        // Opens on the calling thread, so constructing the cache does disk work.
        openDiskCache();
        // The flag must be set on the params before create, since it is read only here.
        if (params.releaseOnLowMemory) {
            lowMemoryCallbacks = new ComponentCallbacks() {
                @Override
                public void onLowMemory() {
                    memoryCache.evictAll();
                }

                @Override
                public void onConfigurationChanged(Configuration newConfig) {
                }
            };
            // Stays registered until stopLowMemoryRelease, which release and destroy call.
            params.context.registerComponentCallbacks(lowMemoryCallbacks);
        }
    }

    public static ImageCache create(ImageCacheParams params) {
        return new ImageCache(params);
    }

    /**
     * Keeps one cache for the activity that owns the fragment manager, across its configuration
     * changes, in a retained fragment without a view.
     */
    public static ImageCache findOrCreate(FragmentManager fm, ImageCacheParams params) {
        // The fragment is found by the same TAG under which it is added below.
        RetainFragment holder = (RetainFragment) fm.findFragmentByTag(TAG);
        if (holder == null) {
            holder = new RetainFragment();
            // Allows the add even after the activity saved its state. The transaction runs later,
            // so the fragment is not findable until then.
            fm.beginTransaction().add(holder, TAG).commitAllowingStateLoss();
        }
        // A holder that the fragment manager recreated from saved state comes back without its
        // cache, so it gets a fresh one here.
        if (holder.cache == null) {
            holder.cache = create(params);
        }
        return holder.cache;
    }

    public static class RetainFragment extends Fragment {
        ImageCache cache;

        public RetainFragment() {
            // Keeps this fragment object, and so its cache field, across the activity's
            // configuration changes.
            setRetainInstance(true);
        }
    }

    private void openDiskCache() {
        synchronized (diskLock) {
            try {
                // One value per entry, which reads and writes use as index 0.
                diskCache = DiskLruCache.open(params.diskCacheDir, 1, 1, DISK_CACHE_SIZE);
            } catch (IOException e) {
                // The failure is only logged; diskCache keeps its old value, so after a first
                // failed open the cache works from memory only.
                LogUtils.error(TAG, "open " + params.diskCacheDir + " failed", e);
            }
        }
    }

    public LruCache<String, BitmapDrawable> getMemoryCache() {
        return memoryCache;
    }

    public BitmapDrawable getBitmapFromMemCache(String key) {
        // Memory level only; it does not fall back to disk.
        return memoryCache.get(key);
    }

    /** Null when the key is not on disk or the disk cache is closed. */
    public Bitmap getBitmapFromDiskCache(String key) {
        // Decoding happens under the lock, so a read never overlaps a write of the same file.
        synchronized (diskLock) {
            if (diskCache == null) {
                return null;
            }
            DiskLruCache.Snapshot snapshot = null;
            try {
                snapshot = diskCache.get(diskKey(key));
                // BitmapFactory returns null for a file it cannot decode, which callers see the
                // same as a miss.
                return snapshot == null ? null : BitmapFactory.decodeStream(snapshot.getInputStream(0));
            } catch (IOException e) {
                LogUtils.error(TAG, "read " + key + " failed", e);
                return null;
            } finally {
                // Closing in finally releases the snapshot's file stream whether decoding returns
                // or throws.
                if (snapshot != null) {
                    snapshot.close();
                }
            }
        }
    }

    /** Puts the drawable in memory, and its bitmap on disk unless the disk holds the key already. */
    public void addBitmapToCache(String key, BitmapDrawable drawable) {
        if (key == null || drawable == null) {
            return;
        }
        // The memory level is updated even when the disk level is closed or later fails.
        memoryCache.put(key, drawable);
        synchronized (diskLock) {
            if (diskCache == null) {
                return;
            }
            try {
                DiskLruCache.Snapshot snapshot = diskCache.get(diskKey(key));
                // The first bitmap stored for a key stays on disk; a later one for the same key
                // replaces only the memory entry.
                if (snapshot != null) {
                    snapshot.close();
                    return;
                }
                DiskLruCache.Editor editor = diskCache.edit(diskKey(key));
                // DiskLruCache gives no editor while another edit of the same entry is open, so
                // this write is simply skipped.
                if (editor == null) {
                    return;
                }
                OutputStream out = editor.newOutputStream(0);
                try {
                    // PNG is lossless, and the quality argument of 100 is ignored for it.
                    drawable.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
                } finally {
                    out.close();
                }
                // Reached only if compressing and closing did not throw.
                editor.commit();
            } catch (IOException e) {
                LogUtils.error(TAG, "write " + key + " failed", e);
            }
        }
    }

    /** Writes the disk cache's journal. */
    public void flush() {
        synchronized (diskLock) {
            if (diskCache == null) {
                return;
            }
            try {
                diskCache.flush();
            } catch (IOException e) {
                LogUtils.error(TAG, "flush failed", e);
            }
        }
    }

    /** Empties both levels; the disk cache opens again, empty. */
    public void clearCache() {
        // Memory first, then the disk level is deleted and reopened empty. This reopens the disk
        // level even if close was called earlier.
        memoryCache.evictAll();
        deleteDiskCache();
        openDiskCache();
    }

    /** Closes the disk cache; the memory cache stays. */
    public void close() {
        synchronized (diskLock) {
            if (diskCache == null) {
                return;
            }
            try {
                // diskCache is set to null below even if close threw, so later calls skip the
                // disk.
                diskCache.close();
            } catch (IOException e) {
                LogUtils.error(TAG, "close failed", e);
            }
            diskCache = null;
        }
    }

    /** Empties both levels and deletes the disk cache's folder; the cache is not used again. */
    public void destroy() {
        // The disk level stays null afterwards, so later adds and reads use memory only.
        memoryCache.evictAll();
        deleteDiskCache();
        stopLowMemoryRelease();
    }

    /** Empties the memory cache and closes the disk cache, whose files stay. */
    public void release() {
        memoryCache.evictAll();
        // Unlike destroy, the files stay, so a new cache on the same folder finds them.
        close();
        stopLowMemoryRelease();
    }

    /** Opens a closed disk cache first, so that its files go too. */
    private void deleteDiskCache() {
        synchronized (diskLock) {
            if (diskCache == null) {
                // A closed cache is opened just so that delete can remove its folder.
                openDiskCache();
            }
            if (diskCache == null) {
                return;
            }
            try {
                diskCache.delete();
            } catch (IOException e) {
                LogUtils.error(TAG, "delete failed", e);
            }
            // Set whether or not delete succeeded; only clearCache reopens it.
            diskCache = null;
        }
    }

    private void stopLowMemoryRelease() {
        // Safe to call twice: the field is cleared after the first unregister.
        if (lowMemoryCallbacks != null) {
            params.context.unregisterComponentCallbacks(lowMemoryCallbacks);
            lowMemoryCallbacks = null;
        }
    }

    private static String diskKey(String key) {
        try {
            // getBytes uses the platform default charset, so the same key gives the same digest on
            // one device.
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes());
            // Padding to 32 hex digits keeps leading zero bytes, so every key has the same length
            // and only lowercase letters and digits.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            // The mask clears the sign bit so the fallback key never starts with a minus.
            // Different keys can share a hashCode and so a disk entry.
            return String.valueOf(key.hashCode() & 0x7fffffff);
        }
    }
}
