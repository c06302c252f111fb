/*
 * Declares a controller that starts and cancels DownloadJob instances, finds them by name and
 * reports each one to a ControllerListener; DownloadJob itself sends onComplete and onError.
 */
package com.cyledex.wallf.service;

import com.cyledex.wallf.download.ServiceStatus;

public interface DownloadController {

    public interface ControllerListener {

        void onComplete(DownloadJob downloadJob);

        void onSuccess(DownloadJob downloadJob, ServiceStatus status);

        void onError(DownloadJob downloadJob, Throwable downloadServiceException);

    }
    DownloadJob getTask(String name);

    String getJobKey(DownloadJob downloadJob);

    void start();

    void setListener(ControllerListener controllerListener);

    void cancel();

    int getJobCount();
}
