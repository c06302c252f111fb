package com.lordavia.videoedit.listener;

import com.lordavia.videoedit.view.RangeSeekBarView;

/**
 * @Description:RangeSeekBar进度条 视图状态变化监听器，监听范围、单值，对应 范围起点、范围终点、坐标值，以及触屏后提  放手三种状态，开始滑动、停止滑动，范围、范围位置状态。
 */
public interface RangeSeekBarListener {
    /**
     * @param view       被调用的对象
     * @param startPixel 开始的像素坐标
     */
    void onStartTouch(RangeSeekBarView view, int startPixel, float rangeValue);

    /**
     * @param view       被调用的对象
     * @param startPixel 开始的像素坐标
     */
    void onStopTouch(RangeSeekBarView view, int startPixel, float rangeValue);

    /**
     * @param view  被调用的对象
     * @param value 域值
     */
    void onProgressChanged(RangeSeekBarView view, int value, float index);

    /**
     * @param view 被调用的对象
     */
    void onRangeChanged(RangeSeekBarView view, int rangeStartValue, float rangeEndValue);

}
