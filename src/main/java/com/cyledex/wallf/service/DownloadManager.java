/*
 * Declares a download manager whose tasks are DownloadInfo objects, most addressed by a uuid
 * string, with TaskListener receiving a DownloadInfo through onChanged. Listeners are attached,
 * replaced and removed per uuid, and tasks are started, paused, restarted, cancelled and removed.
 * The add, update and save families all take url, folder, listener, mimeType and priority, and
 * their longest forms also take uuid, fileName, autoDecompress and visible.
 */
package com.cyledex.wallf.service;

import com.cyledex.wallf.download.BinaryDownloadInfo;
import com.cyledex.wallf.download.DownloadInfo;

import java.util.List;

public interface DownloadManager {

    int MODE_FIRST = 1;
    int MODE_SECOND = 2;

    interface TaskListener{

        void onChanged(DownloadInfo downloadTask);

    }

    List<DownloadInfo> getTasks();

    void startDownload(DownloadInfo downloadTask,TaskListener listener);

    /**
     * Takes a BinaryDownloadInfo in place of DownloadInfo; AdvancedDownloadManager adds
     * bindController for the same type.
     */
    void startDownloadFor(BinaryDownloadInfo info, TaskListener taskListener);

    void addListener(TaskListener taskListener, String uuid);

    void removeTask(String uuid);

    void addListenerForUuid(String uuid, TaskListener taskListener);

    void addTask(String url, String folder, TaskListener taskListener, String mimeType, int priority);

    void addTaskToFolder(String uuid, String url, String folder, TaskListener taskListener, String mimeType, int priority);

    void addTaskWithOptions(String uuid, String url, String folder, TaskListener taskListener, String fileName, boolean autoDecompress, String mimeType, boolean visible, int priority);

    void removeTasks(List<DownloadInfo> list);

    boolean containsTask(DownloadInfo downloadTask);

    int getActiveTaskCount();

    DownloadInfo findTask(String uuid);

    void restartDownload(DownloadInfo downloadTask, TaskListener taskListener);

    void removeListener(TaskListener taskListener, String uuid);

    void updateTask(String url, String folder, TaskListener taskListener, String mimeType, int priority);

    void updateTaskInFolder(String uuid, String url, String folder, TaskListener taskListener, String mimeType, int priority);

    void updateTaskWithOptions(String uuid, String url, String folder, TaskListener taskListener, String fileName, boolean autoDecompress, String mimeType, boolean visible, int priority);

    boolean isTaskRunning(DownloadInfo downloadTask);

    void pauseDownload(DownloadInfo downloadTask, TaskListener taskListener);

    void replaceListener(TaskListener taskListener, String uuid);

    void saveTaskWithOptions(String uuid, String url, String folder, TaskListener taskListener, String fileName, boolean autoDecompress, String mimeType, boolean visible, int priority);

    /**
     * Returns a boolean, unlike removeTask, which returns nothing.
     */
    boolean cancelTask(String uuid);

}
