package com.cyledex.wallf.service;

import com.cyledex.wallf.download.BinaryDownloadInfo;
import com.cyledex.wallf.download.DownloadInfo;

import java.util.List;

public interface DownloadManager {

    int MODE_FIRST = 1;
    int MODE_SECOND = 2;

    /**
     * Called with the task each time its state changes.
     */
    interface TaskListener{

        void onChanged(DownloadInfo downloadTask);

    }

    List<DownloadInfo> getTasks();

    void startDownload(DownloadInfo downloadTask,TaskListener listener);

    void startDownloadFor(BinaryDownloadInfo object, TaskListener taskListener);

    void addListener(TaskListener taskListener, String uuid);

    void removeTask(String taskKey);

    void addListenerForUuid(String uuid, TaskListener taskListener);

    void addTask(String url, String fileName, TaskListener taskListener, String saveFolderPath, int priority);

    void addTaskToFolder(String url, String fileName, String saveFolderPath, TaskListener taskListener, String relPath, int priority);

    void addTaskWithOptions(String url, String fileName, String saveFolderPath, TaskListener taskListener, String relPath, boolean needVerify, String mimetype, boolean toReplace, int httpMethod);

    void removeTasks(List<DownloadInfo> list);

    boolean containsTask(DownloadInfo downloadTask);

    int getActiveTaskCount();

    DownloadInfo findTask(String fileName);

    void restartDownload(DownloadInfo downloadTask, TaskListener taskListener);

    void removeListener(TaskListener taskListener, String fileName);

    void updateTask(String url, String fileName, TaskListener taskListener, String saveFolderPath, int priority);

    void updateTaskInFolder(String url, String fileName, String saveFolderPath, TaskListener taskListener, String relPath, int priority);

    void updateTaskWithOptions(String url, String fileName, String saveFolderPath, TaskListener taskListener, String relPath, boolean needVerify, String mimetype, boolean toReplace, int httpMethod);

    boolean isTaskRunning(DownloadInfo downloadTask);

    void pauseDownload(DownloadInfo downloadTask, TaskListener taskListener);

    void replaceListener(TaskListener taskListener, String fileName);

    /**
     * Takes the same options as addTaskWithOptions and updateTaskWithOptions.
     */
    void saveTaskWithOptions(String url, String fileName, String saveFolderPath, TaskListener taskListener, String relPath, boolean needVerify, String mimetype, boolean toReplace, int httpMethod);

    /**
     * The boolean result reports whether a task was cancelled.
     */
    boolean cancelTask(String fileName);

}
