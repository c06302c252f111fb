package com.lordavia.videoedit.listener;

import com.lordavia.videoedit.view.RangeSeekBarView;

/**
 * @Description:RangeSeekBar进度条 视图状态变化监听器，监听范围、单值，对应 范围起点、范围终点、坐标值，以及触屏后提  放手三种状态，开始滑动、停止滑动，范围、范围位置状态。
 */
public interface RangeSeekBarListener {
    /**
     * @param view       被调用的对象
     * @param thumbIndex Thumb.INDEX_LEFT or Thumb.INDEX_RIGHT
     * @param value      the thumb's value, 0 to 100
     */
    void onStartTouch(RangeSeekBarView view, int thumbIndex, float value);

    /**
     * @param view       被调用的对象
     * @param thumbIndex Thumb.INDEX_LEFT or Thumb.INDEX_RIGHT
     * @param value      the thumb's value, 0 to 100
     */
    void onStopTouch(RangeSeekBarView view, int thumbIndex, float value);

    /**
     * @param view       被调用的对象
     * @param thumbIndex Thumb.INDEX_LEFT or Thumb.INDEX_RIGHT
     * @param value      the thumb's value, 0 to 100
     */
    void onProgressChanged(RangeSeekBarView view, int thumbIndex, float value);

    /**
     * @param view 被调用的对象
     */
    void onRangeChanged(RangeSeekBarView view, int thumbIndex, float value);

}
