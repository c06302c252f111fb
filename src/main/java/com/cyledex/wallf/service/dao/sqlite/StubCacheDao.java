/*
 * Implements CacheDao with no storage. Every method ignores its arguments: the writes, deletes and
 * count return 0, and findByKey and findAll return null.
 */
package com.cyledex.wallf.service.dao.sqlite;

import com.cyledex.wallf.download.DownloadRecord;
import com.cyledex.wallf.service.dao.CacheDao;

import java.util.List;

public class StubCacheDao implements CacheDao {

    @Override
    public long delete(DownloadRecord object) {
        return 0;
    }

    @Override
    public long deleteByUuid(String uuid) {
        return 0;
    }

    @Override
    public long deleteAll(List<DownloadRecord> list) {
        return 0;
    }

    /**
     * Returns null rather than an empty list, so a caller that loops over the result needs a null
     * check.
     */
    @Override
    public List<DownloadRecord> findAll() {
        return null;
    }

    @Override
    public int count() {
        return 0;
    }

    @Override
    public long update(DownloadRecord object) {
        return 0;
    }

    @Override
    public long insert(DownloadRecord object) {
        return 0;
    }

    @Override
    public DownloadRecord findByKey(Object key) {
        return null;
    }

}
