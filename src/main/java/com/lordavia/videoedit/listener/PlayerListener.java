/*
 * Callbacks for a position being selected, changed or reset, plus the int constants REQUEST_VIDEO
 * 11 and REQUEST_AUDIO 21.
 */
package com.lordavia.videoedit.listener;

/**
 * @Description: 选择播放器监听事件
 */
public interface PlayerListener {

    int REQUEST_VIDEO = 11;
    int REQUEST_AUDIO = 21;

    void onPositionSelected(int position);

    void onPositionChanged(int position);

    /**
     * 重置
     */
    void onReset();


}
