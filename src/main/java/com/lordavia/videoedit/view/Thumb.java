/*
 * Holds the state of one handle of a two-handle range slider: which side it is, a progress value,
 * an X position, the last touch X, and a bitmap whose width and height are cached when it is set.
 * Instances come only from createThumbs, which builds exactly two handles, left then right, each
 * with its own drawable. The static size helpers read the first handle in a list, so a list's size
 * is that of the left handle's bitmap.
 */
package com.lordavia.videoedit.view;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;

import com.lordavia.shortvideoeditor.cn.R;

import java.util.List;
import java.util.Vector;

/**
 * 滑块
 */
public class Thumb {
    /**
     * These constants equal the list positions from createThumbs, because the loop counter is both
     * the index and the add order, so thumbs.get(INDEX_RIGHT) is the right handle.
     */
    public static final int INDEX_LEFT = 0;
    public static final int INDEX_RIGHT = 1;
    private int index;                  //左游标还是右游标
    private float value = 0;            //滑块的进度值
    /**
     * value and position are set separately and nothing here converts one into the other, so a
     * caller that changes one must update the other itself.
     */
    private float position = 0;         //游标的X轴坐标
    private float lastTouchX;

    private Bitmap bitmap;
    private int width;
    private int height;

    private Thumb() {
    }

    @Override
    public String toString() {
        return "Thumb{" +
                "mIndex=" + index +
                ", mVal=" + value +
                ", mPos=" + position +
                ", mLastTouchX=" + lastTouchX +
                '}';
    }

    public int getIndex() {
        return index;
    }

    private void setIndex(int index) {
        this.index = index;
    }

    public float getValue() {
        return value;
    }

    public float getPosition() {
        return position;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public void setPosition(float position) {
        this.position = position;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Width and height are copied here, so getWidth and getHeight report the bitmap given at
     * creation.
     */
    private void setBitmap(@NonNull Bitmap bitmap) {
        this.bitmap = bitmap;
        this.width = bitmap.getWidth();
        this.height = bitmap.getHeight();
    }

    @NonNull
    public static List<Thumb> createThumbs(Resources resources) {
        List<Thumb> thumbs = new Vector<>();
        for (int i = 0; i < 2; i++) {
            Thumb thumb = new Thumb();
            thumb.setIndex(i);
            if (i==INDEX_LEFT) {
                thumb.setBitmap(BitmapFactory.decodeResource(resources, R.drawable.thumb_left));
            } else {
                thumb.setBitmap(BitmapFactory.decodeResource(resources, R.drawable.thumb_right));
            }
            thumbs.add(thumb);
        }
        return thumbs;
    }

    /**
     * Reads element 0 only; an empty list throws IndexOutOfBoundsException.
     */
    public static int getThumbWidth(@NonNull List<Thumb> thumbs) {
        return thumbs.get(0).getWidth();
    }

    public static int getThumbHeight(@NonNull List<Thumb> thumbs) {
        return thumbs.get(0).getHeight();
    }

    public float getLastTouchX() {
        return lastTouchX;
    }

    public void setLastTouchX(float lastTouchX) {
        this.lastTouchX = lastTouchX;
    }

    public int getWidth() {
        return width;
    }

    /** Same as {@link #getWidth()}: the editor reads the width under this name. */
    public int getThumbWidth() {
        return width;
    }

    private int getHeight() {
        return height;
    }
}
