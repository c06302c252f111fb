/*
 * Base for loaders that share one ImageCache, set from outside with setImageCache. Until it is
 * set, the clear and close calls do nothing.
 */
package com.lordavia.lru;

/**
 * A loader over an ImageCache: it keeps the cache and empties or closes it.
 */
public abstract class ImageLoader {
    /**
     * Null until setImageCache runs; subclasses must check before use.
     */
    protected ImageCache imageCache;

    public void setImageCache(ImageCache imageCache) {
        this.imageCache = imageCache;
    }

    /** Empties the memory and the disk cache. */
    public void clearCache() {
        if (imageCache != null) {
            imageCache.clearCache();
        }
    }

    /**
     * Closes only the disk level; the memory level keeps serving hits.
     */
    public void closeCache() {
        if (imageCache != null) {
            imageCache.close();
        }
    }
}
