/*
 * BitmapDrawable subtype with no added behaviour. Its type lets code tell apart drawables that
 * loaders made for the cache.
 */
package com.lordavia.lru;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * The drawable that a loader makes for a cached bitmap on API levels below 11 (see
 * LruUtils.isNewApiLevel).
 */
public class CachedBitmapDrawable extends BitmapDrawable {
    public CachedBitmapDrawable(Resources res, Bitmap bitmap) {
        // The Resources let the drawable scale the bitmap to the screen density.
        super(res, bitmap);
    }
}
