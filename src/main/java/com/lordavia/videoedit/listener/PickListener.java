package com.lordavia.videoedit.listener;

import android.net.Uri;

/**
 * 媒体选择监听器
 */
public interface PickListener {
    //开始选择
    void onStart();

    //媒体选定,返回Uri
    void onUriSelected(Uri uri);

    //媒体选定,返回路径
    void onPathSelected(String path);

    //取消选择
    void onCancel();
}
