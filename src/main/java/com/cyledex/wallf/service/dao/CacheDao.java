/*
 * Extends GenericDao for DownloadRecord with deletion by uuid or list, and a count.
 */
package com.cyledex.wallf.service.dao;

import com.cyledex.wallf.download.DownloadRecord;

import java.util.List;

public interface CacheDao extends GenericDao<DownloadRecord>{


    long deleteByUuid(String uuid);

    long deleteAll(List<DownloadRecord> list);

    int count();
}
