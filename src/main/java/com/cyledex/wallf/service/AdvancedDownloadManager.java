/*
 * Extends DownloadManager with binding a TaskListener to a BinaryDownloadInfo download.
 */
package com.cyledex.wallf.service;

import com.cyledex.wallf.download.BinaryDownloadInfo;

public interface AdvancedDownloadManager extends  DownloadManager{

    void bindController(BinaryDownloadInfo downloadInfo,TaskListener taskListener);
}
