/*
 * Holds the key and current drawable for one View and keeps the view only weakly. Keys join path,
 * frame time, width and height with underscores. parseKeyPath splits them from the right, so
 * underscores inside the path survive. getBitmap asks the shared frame worker to load and returns
 * whatever bitmap the holder has at that moment.
 */
package com.lordavia.videoformatconversion.cache;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.lordavia.common.LogUtils;

import java.lang.ref.WeakReference;

/**
 * View的图片代理类
 *
 */
public class ViewImageHolder{
	private WeakReference<View> viewRef;
	private BitmapDrawable drawable;
	private String key;

	public ViewImageHolder(View view){
		this.viewRef = new WeakReference<>(view);
	}

	public synchronized void setDrawable(BitmapDrawable drawable, boolean invalidate){
		this.drawable = drawable;
		// Invalidation happens only when requested, the view is still alive and the drawable is
		// non-null. postInvalidate may be called from a non-UI thread.
		if(invalidate && viewRef != null && viewRef.get() != null && this.drawable != null) {
			LogUtils.debug(key+"：加载成功");
			viewRef.get().postInvalidate();
		}
	}

	public BitmapDrawable getDrawable(){
		return this.drawable;
	}

	public synchronized Bitmap getBitmap(){
		// loadImage returns at once. On a miss the drawable is the loading placeholder, so the
		// caller may get the placeholder bitmap or null until the task finishes and invalidates
		// the view.
		CacheManager.getInstance().getFrameCache().loadImage(this);
		if(drawable != null && drawable.getBitmap() != null){
			return drawable.getBitmap();
		}else{
			return null;
		}
	}

	public void setKey(String key){
		this.key = key;
	}

	public String getKey(){
		return this.key;
	}

	public static String buildKeyPath(String path, long time, int width, int height){
		// For example, "/v/a_b.mp4", 5000, 160, 90 gives "/v/a_b.mp4_5000_160_90".
		return path + "_" + time + "_" + width + "_" + height;
	}

	public static FrameKey parseKeyPath(String keyPath){
		try {
			FrameKey result = new FrameKey();
			String tempPath = keyPath;
			// Peels height, then width, then time off the right end. The example above gives
			// height 90, width 160, time 5000 and path "/v/a_b.mp4". Returns null if a separator
			// is missing or sits at index 0, or if a number fails to parse.
			for(int i = 0; i < 3; i++){
				int index = tempPath.lastIndexOf("_");
				if (index <= 0) return null;

				switch (i){
					case 0 : result.height = Integer.parseInt(tempPath.substring(index + 1));
						break;
					case 1 : result.width = Integer.parseInt(tempPath.substring(index + 1));
						break;
					case 2 : result.time = Long.parseLong(tempPath.substring(index + 1));
						break;
				}

				tempPath = tempPath.substring(0, index); //去除后缀
			}

			result.path = tempPath;

			return result;
		}catch (Exception e){
			LogUtils.error("analysisKeyPath error!", e);
			return null;
		}
	}


	public static class FrameKey {
		public String path;	//文件路径
		public long time;		//帧的位置
		public int width;		//帧的宽度
		public int height;		//帧的高度
	}
}
