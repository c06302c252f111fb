/*
 * Declares a cache of DownloadRecord items keyed by file name, with lookups, adds and deletes by
 * name. CacheListener callbacks are attached, replaced or removed per name. addItemByUrl and
 * updateItemByUrl take a URL, file name and save folder instead of a DownloadRecord.
 */
package com.cyledex.wallf.service;

import com.cyledex.wallf.download.DownloadRecord;

import java.util.List;

public interface CacheManager {

    interface  CacheListener{

        void onResult(DownloadRecord downloadRecord);

    }

    DownloadRecord findItem(String fileName);

    List<DownloadRecord> getAllItems();

    void addItem(DownloadRecord downloadableItem,CacheListener cacheListener);

    /**
     * Same arguments as addItem, plus the replace flag.
     */
    void addItemWithReplace(DownloadRecord downloadableItem, CacheListener cacheListener, boolean replace);

    void addListener(CacheListener cacheListener, String fileName);

    void addItemByUrl(String url, String fileName, CacheListener cacheListener, String saveFolderPath);

    void removeItems(List<DownloadRecord> list);

    boolean containsItem(DownloadRecord downloadRecord);

    void removeListener(CacheListener cacheListener, String fileName);

    void updateItemByUrl(String url, String fileName, CacheListener cacheListener, String saveFolderPath);

    boolean isItemCached(String fileName);

    void replaceListener(CacheListener cacheListener, String fileName);

    void deleteItem(String fileName);

}
