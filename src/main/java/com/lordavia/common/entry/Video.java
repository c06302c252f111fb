/*
 * Plain holder for one MediaStore video row, filled by setters while a cursor is read. Only title,
 * duration and uri can be read back.
 */
package com.lordavia.common.entry;

import android.net.Uri;

/**
 * A video row of MediaStore.
 */
public class Video {

    private long mediaStore_id;
    /**
     * Latitude and longitude default to 0.0 when unset, which cannot be told apart from a real
     * position.
     */
    private double latitude;
    private double longitude;
    private long createTime;
    /**
     * Written only by its setter; no getter reads it back.
     */
    private long fileSize;
    private String path;
    private String title;
    private long duration;
    private String artist;
    /**
     * The Uri handed to the editor and players.
     */
    private Uri uri;

    public void setMediaStore_id(long mediaStore_id) {
        this.mediaStore_id = mediaStore_id;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /** In milliseconds. */
    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** In milliseconds. */
    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }
}
