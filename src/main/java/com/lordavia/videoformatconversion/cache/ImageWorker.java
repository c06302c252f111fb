/*
 * Loads video frame thumbnails for ViewImageHolder objects off the main thread, trying the memory
 * cache, then the disk cache, then decoding the frame from the video file. loadImage places an
 * AsyncDrawable in the holder that weakly points to its task. The task only delivers its result
 * while the holder still points back to it, so a reused holder never shows a stale frame.
 * pauseWork, guarded by pauseLock, holds tasks before their cache reads. Flush, clear, close and
 * destroy run on a CacheControlTask chosen by integer code.
 */
package com.lordavia.videoformatconversion.cache;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.lordavia.common.LogUtils;
import com.lordavia.lru.AsyncTask;
import com.lordavia.lru.CachedBitmapDrawable;
import com.lordavia.lru.ImageCache;
import com.lordavia.lru.LruUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 视频图片提取后台任务
 *
 */
public class ImageWorker {
	private static final String TAG = "ImageWorker";
	private static final int MAX_TASKS	=	200;				//后台任务最大量
	protected Resources resources;
	private ImageCache imageCache;
	private ImageCache.ImageCacheParams cacheParams;
	private Bitmap loadingBitmap;

	/**
	 * When true, tasks skip the disk read and the decode and discard their result in
	 * onPostExecute.
	 */
	private boolean exitTasksEarly = false;
	protected boolean pauseWork = false;
	final Object pauseLock = new Object();
	/**
	 * Codes passed as the first argument to CacheControlTask and dispatched in runControl.
	 */
	private static final int TASK_CLEAR = 0;
	private static final int TASK_FLUSH = 1;
	private static final int TASK_CLOSE = 2;
	private static final int TASK_DESTROY = 3;
	private List<BitmapWorkerTask> pendingTasks = new ArrayList<>();

	public ImageWorker(Context context) {
		resources	=	context.getResources();
	}

	/**
	 * A null key returns at once. A memory hit is set without invalidating the view. On a miss, a
	 * task starts only if cancelPotentialWork finds no task already loading the same key for this
	 * holder.
	 */
	public void loadImage(ViewImageHolder viewHolder){
		String data = viewHolder.getKey();
		if(data == null) return;

		BitmapDrawable value	=	null;

		if(imageCache != null){
			// buildKey only converts the data to a string, so memory, disk and task keys all equal
			// the holder's key string.
			value = imageCache.getBitmapFromMemCache(buildKey(data, viewHolder));
		}

		if(value != null){
			viewHolder.setDrawable(value,false);
		}else if(cancelPotentialWork(data,viewHolder)){
			final BitmapWorkerTask task	=	new BitmapWorkerTask(data,viewHolder);
			// The placeholder both shows loadingBitmap and marks the holder as owned by this task;
			// findWorkerTask reads the task back from it.
			BitmapDrawable asyncDrawable = new AsyncDrawable(resources,loadingBitmap,task);
			viewHolder.setDrawable(asyncDrawable,false);
			task.executeOnExecutor(AsyncTask.DEFAULT_EXECUTOR, new Void[0]);
		}

	}
	/**
	 * 生成key
	 */
	private String buildKey(Object data,ViewImageHolder viewHolder){
		return String.valueOf(data);
	}

	/**
	 * 判断缓存的空间大小，用于据此判断是否清除缓存
	 *
	 * @return true=未超过预警值     false=超过预警值
	 */
	private boolean hasCacheSpace(){
		// Returns false once memory use passes 80% of max size; for example, 85 of 100 returns
		// false and 80 of 100 returns true.
		if(imageCache.getMemoryCache().size() > imageCache.getMemoryCache().maxSize() * 0.8) return false;
		return true;
	}

	public void setLoadingBitmap(Bitmap bitmap){
		loadingBitmap	=	bitmap;
	}
	public void setLoadingImage(int resId){
		loadingBitmap	=	BitmapFactory.decodeResource(resources,resId);
	}


	/**
	 * 初始化缓存
	 */
	public void initCacheWithManager(FragmentManager fm,ImageCache.ImageCacheParams cacheParams){
		this.cacheParams	=	cacheParams;
		this.imageCache = ImageCache.findOrCreate(fm, this.cacheParams);
		new CacheControlTask().execute(TASK_FLUSH);	//异步刷新缓存
	}

	/**
	 * 初始化缓存
	 */
	public void initCacheWithActivity(FragmentActivity activity, String folderName){
		this.cacheParams = new ImageCache.ImageCacheParams(activity, folderName);
		this.imageCache = ImageCache.findOrCreate(activity.getSupportFragmentManager(), this.cacheParams);
		new CacheControlTask().execute(TASK_FLUSH);    //异步刷新缓存
	}
	/**
	 * 设置缓存实例
	 */
	public void setImageCache(ImageCache imageCache){
		this.imageCache = imageCache;
		// The flush runs on a background task, so it does not block the caller.
		new CacheControlTask().execute(TASK_FLUSH);	//异步刷新缓存
	}


	/**
	 * 设置是否提前结束操作
	 *
	 * @param exitTasksEarly true=提前结束，false=不提前结束
	 */
	public void setExitTasksEarly(boolean exitTasksEarly){
		this.exitTasksEarly	=	exitTasksEarly;
		// Unpausing wakes waiting tasks so they can see the new exit flag and stop.
		setPauseWork(false);
	}

	protected ImageCache getImageCache(){
		return imageCache;
	}

	/**
	 * Cancels with interruption whatever task the holder's drawable points to; does nothing if
	 * there is none.
	 */
	public static void cancelWork(ViewImageHolder viewHolder){
		final BitmapWorkerTask bitmapWorkerTask = findWorkerTask(viewHolder);
		if(bitmapWorkerTask != null){
			bitmapWorkerTask.cancel(true);
			if(LruUtils.DEBUG){
				Object data = bitmapWorkerTask.data;
			}
		}
	}
	/**
	 * Returns false when the holder's task already loads equal data, which avoids a duplicate
	 * task. Cancels a task loading other or null data and returns true, and also returns true when
	 * there is no task.
	 */
	public static boolean cancelPotentialWork(Object data,ViewImageHolder viewHolder){
		final BitmapWorkerTask bitmapWorkerTask = findWorkerTask(viewHolder);
		if(bitmapWorkerTask != null){
			final Object bitmapData = bitmapWorkerTask.data;
			if(bitmapData == null || !bitmapData.equals(data)){
				bitmapWorkerTask.cancel(true);
			}else{
				return false;
			}
		}
		return true;
	}
	/**
	 * Returns null for a null holder, for a drawable that is not an AsyncDrawable, or when the
	 * weakly held task is already gone.
	 */
	private static BitmapWorkerTask findWorkerTask(ViewImageHolder viewHolder){
		if(viewHolder != null){
			final BitmapDrawable	bitmapDrawable = viewHolder.getDrawable();
			if(bitmapDrawable instanceof AsyncDrawable){
				final  AsyncDrawable asyncDrawable = (AsyncDrawable)bitmapDrawable;
				return  asyncDrawable.getBitmapWorkerTask();
			}
		}
		return null;
	}
	private void setImageDrawable(ViewImageHolder viewHolder, BitmapDrawable drawable){
		// Passing true makes the holder invalidate its view so the loaded frame gets drawn.
		viewHolder.setDrawable(drawable, true);
	}

	private static class AsyncDrawable extends BitmapDrawable{
		/**
		 * Held weakly so the drawable does not keep a finished task alive.
		 */
		private final WeakReference<BitmapWorkerTask> taskRef;
		public AsyncDrawable(Resources res,Bitmap bitmap,BitmapWorkerTask bitmapWorkerTask){
			super(res,bitmap);
			taskRef	=	new WeakReference<>(bitmapWorkerTask);
		}
		public BitmapWorkerTask getBitmapWorkerTask(){
			return taskRef.get();
		}
	}
	public void setPauseWork(boolean pauseWork){
		synchronized (pauseLock){
			this.pauseWork	=	pauseWork;
			if(!this.pauseWork){
				// notifyAll wakes every task blocked in doInBackground, and each then rechecks the
				// flag.
				pauseLock.notifyAll();
			}
		}
	}
	private class BitmapWorkerTask extends AsyncTask<Void,Void,BitmapDrawable>{
		private Object data;
		private final WeakReference<ViewImageHolder> imageViewRef;
		private String cacheKey;
		public BitmapWorkerTask(Object data,ViewImageHolder viewHolder){
			this.data = data;
			this.imageViewRef = new WeakReference<ViewImageHolder>(viewHolder);
			cacheKey = buildKey(data, viewHolder);

		}

		@Override
		protected BitmapDrawable doInBackground(Void... voids) {
			String dataString = String.valueOf(data);
			Bitmap bitmap = null;
			BitmapDrawable drawable = null;

			synchronized (pauseLock){
				// The loop retests after each wake-up because notifyAll also fires on
				// cancellation; an interrupt is swallowed and the condition is checked again.
				while (pauseWork && !isCancelled()){
					try {
						pauseLock.wait();
					} catch (InterruptedException e) {}
				}
			}

			//优先从缓存中读取
			if (imageCache != null && !isCancelled() && getAttachedHolder() != null && !exitTasksEarly) {
				// Each stage rechecks cancellation, holder ownership and the exit flag, so
				// abandoned work stops before costly disk or decoder I/O.
				bitmap = imageCache.getBitmapFromDiskCache(cacheKey);
			}

			//缓存中没有则提取
			if (bitmap == null && !isCancelled() && getAttachedHolder() != null && !exitTasksEarly){
				// The decode runs only on a disk miss.
				bitmap = decodeVideoFrame(data);
			}

			if (bitmap != null){
				if(LruUtils.isNewApiLevel()){
					drawable = new BitmapDrawable(resources, bitmap);
				}else{
					drawable = new CachedBitmapDrawable(resources, bitmap);
				}
				if(imageCache != null){
					// The result is added to the cache under cacheKey even if the holder has moved
					// on, so a later request can hit it.
					imageCache.addBitmapToCache(cacheKey, drawable);
				}
			}

			return drawable;
		}

		@Override
		protected void onPostExecute(BitmapDrawable value) {
			pendingTasks.remove(this);

			// Cancelled or early-exit results are dropped here, though they were already cached in
			// doInBackground.
			if(isCancelled() || exitTasksEarly){
				value	=	null;
			}
			final ViewImageHolder viewHolder = getAttachedHolder();
			// getAttachedHolder gives null if the holder now belongs to another task, so a stale
			// frame is never set.
			if(value != null && viewHolder != null){
				setImageDrawable(viewHolder,value);
			}
		}

		@Override
		protected void onCancelled(BitmapDrawable bitmapDrawable) {
			super.onCancelled(bitmapDrawable);
			pendingTasks.remove(this);
			// Wakes any tasks waiting on pauseLock so they recheck their own state.
			synchronized (pauseLock){
				pauseLock.notifyAll();
			}
		}

		/**
		 * Returns the holder only while the holder's current drawable still refers to this task.
		 */
		private ViewImageHolder getAttachedHolder(){
			final ViewImageHolder viewHolder = imageViewRef.get();
			final BitmapWorkerTask	task= findWorkerTask(viewHolder);
			if(this == task){
				return viewHolder;
			}
			return null;
		}
	}
	/**
	 * 从key解析出视频路径、帧位置和尺寸，提取该帧的缩略图
	 *
	 * @return 缩略图，失败时为null
	 */
	private Bitmap decodeVideoFrame(Object data){
		LogUtils.debug("processBitmap");

		// The key is parsed by ViewImageHolder.parseKeyPath; an empty or unparsable key yields
		// null without opening a retriever.
		if(data == null || data.toString().isEmpty()) return null;
		ViewImageHolder.FrameKey   frameKey = ViewImageHolder.parseKeyPath(data.toString());
		if(frameKey == null) return null;

		MediaMetadataRetriever media = new MediaMetadataRetriever();
		try {
			media.setDataSource(frameKey.path);
			// Takes the sync frame closest to frameKey.time, which MediaMetadataRetriever reads as
			// microseconds. It is then cropped and scaled to width by height, and the full-size
			// frame is recycled.
			Bitmap  bmp =  media.getFrameAtTime(frameKey.time, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
			return ThumbnailUtils.extractThumbnail(bmp,frameKey.width, frameKey.height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			try {
				// The retriever is released on every path, and errors from release itself are
				// ignored.
				media.release();
			} catch (Exception e) {
			}
		}
		return null;
	}
	/**
	 * 缓存控制任务，如清除缓存、关闭缓存、删除缓存
	 *
	 */
	protected class CacheControlTask extends AsyncTask<Object, Void, Void>{

		@Override
		protected Void doInBackground(Object[] param){
			return runControl(param);
		}
		protected Void runControl(Object ...params){
			// Unboxes the first argument as the task code; an unknown code does nothing.
			switch ((int)params[0]) {
				case TASK_CLEAR:
					clearCache();
					break;
				case TASK_FLUSH:
					flushCache();
					break;
				case TASK_CLOSE:
					closeCache();
					break;
				case TASK_DESTROY:
					destroyCache();
					break;
			}
			return null;
		}
	}

	protected void flushCache(){
		if(imageCache != null) {
			imageCache.flush();
		}
	}

	protected void clearCache(){
		if(imageCache != null) {
			imageCache.clearCache();
		}
	}
	protected void closeCache() {
		if (imageCache != null) {
			imageCache.close();
		}
	}
	protected void destroyCache() {
		if (imageCache != null) {
			imageCache.destroy();
			// Once destroyed, the field is nulled so later loads skip caching instead of using a
			// destroyed cache.
			imageCache = null;
		}
	}

	/**
	 * 异步清除缓存
	 *
	 */
	public void clearCacheAsync(){
		new CacheControlTask().execute(TASK_CLEAR);
	}


	/**
	 * 释放缓存
	 *
	 */
	public void releaseCache(){
		if(imageCache != null) {
			// Runs on the calling thread, unlike the Async methods, and leaves the worker without
			// a cache.
			imageCache.release();
			imageCache = null;
		}
	}


	/**
	 * 异步关闭缓存
	 *
	 */
	public void closeCacheAsync(){
		new CacheControlTask().execute(TASK_CLOSE);
		
	}

	/**
	 * 异步删除缓存
	 *
	 */
	public void destroyCacheAsync(){
		new CacheControlTask().execute(TASK_DESTROY);
	}
}
