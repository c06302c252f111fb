/*
 * Lazily builds one shared holder for two image caches: an icon loader and a video frame worker.
 * Each cache gets its own folder, a memory-cache percent of 0.3 and release on low memory. Callers
 * reach both through getInstance. release clears and closes both caches and then drops the
 * instance, so the next getInstance call builds fresh ones.
 */
package com.lordavia.videoformatconversion.cache;

import com.lordavia.common.MyApp;
import com.lordavia.lru.CachedImageLoader;
import com.lordavia.lru.ImageCache;
import com.lordavia.lru.ImageLoader;

/**
 * 缓存管理器
 *
 */
public class CacheManager {

	private static CacheManager instance;
	private CachedImageLoader iconCache;					// 图标缓存
	private ImageWorker frameCache;				// 视频帧缓存

	private CacheManager(){
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(MyApp.getContext(), "VideoIconDir");			//缓存目录
		cacheParams.setReleaseOnLowMemory(true);
		cacheParams.setMemCacheSizePercent(0.3f);

		iconCache = new CachedImageLoader(MyApp.getContext());
		iconCache.setImageCache(ImageCache.create(cacheParams));

		// A new params object is built so the frame cache does not share folder settings with the
		// icon cache.
		cacheParams = new ImageCache.ImageCacheParams(MyApp.getContext(), "VideoFrameThumb");			//缓存目录
		cacheParams.setReleaseOnLowMemory(true);
		cacheParams.setMemCacheSizePercent(0.3f);

		frameCache = new ImageWorker(MyApp.getContext());
		frameCache.setImageCache(ImageCache.create(cacheParams));

	}

	/**
	 * Synchronized so two threads cannot each construct an instance.
	 */
	public synchronized static CacheManager getInstance(){
		if(instance == null) instance = new CacheManager();
		return instance;
	}



	public void release(){
		if (iconCache != null){
			iconCache.clearCache();
			iconCache.closeCache();
			iconCache = null;
		}
		if (frameCache != null){
			frameCache.clearCache();
			frameCache.closeCache();
			frameCache = null;
		}
		// Clearing the singleton makes the next getInstance call recreate both caches.
		instance = null;
	}

	public ImageLoader getIconCache() {
		return iconCache;
	}

	public ImageWorker getFrameCache() {
		return frameCache;
	}
}
