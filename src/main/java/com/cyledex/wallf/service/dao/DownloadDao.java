/*
 * Extends GenericDao for DownloadInfo with deletion by uuid or list, and an unfinished-task count.
 */
package com.cyledex.wallf.service.dao;

import com.cyledex.wallf.download.DownloadInfo;

import java.util.List;

public interface DownloadDao extends GenericDao<DownloadInfo> {

    long deleteByUuid(String uuid);

    long deleteAll(List<DownloadInfo> list);

    int countUnfinished();

}
