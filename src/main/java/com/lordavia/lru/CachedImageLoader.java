/*
 * Concrete ImageLoader that adds nothing; the context passed to it is not stored.
 */
package com.lordavia.lru;

import android.content.Context;

/**
 * The ImageLoader that CacheManager keeps for video icons. Its cache, given by setImageCache,
 * already holds the context it needs.
 */
public class CachedImageLoader extends ImageLoader {
    public CachedImageLoader(Context context) {
    }
}
