/*
 * Plain holder for one MediaStore audio row, filled by setters while a cursor is read. Only path,
 * duration, title and uri can be read back; the other fields are written but have no getters here.
 */
package com.lordavia.common.entry;

import android.net.Uri;

/**
 * An audio row of MediaStore.
 */
public class Audio {

    /**
     * The row's MediaStore id.
     */
    private long mediaStore_id;
    private String path;
    private long addTime;
    private long duration;
    /**
     * Written only by its setter; no getter reads it back.
     */
    private long originalFileSize;
    private String title;
    private String artist;
    private String album;
    /**
     * The four kind flags are set independently; nothing here keeps them mutually exclusive.
     */
    private boolean ringtone;
    private boolean notification;
    private boolean music;
    private boolean alarm;
    /**
     * The Uri that players and pickers receive, as opposed to the path string.
     */
    private Uri uri;

    public void setMediaStore_id(long mediaStore_id) {
        this.mediaStore_id = mediaStore_id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /** In milliseconds. */
    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    /** In milliseconds. */
    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setOriginalFileSize(long originalFileSize) {
        this.originalFileSize = originalFileSize;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setRingtone(boolean ringtone) {
        this.ringtone = ringtone;
    }

    public void setNotification(boolean notification) {
        this.notification = notification;
    }

    public void setMusic(boolean music) {
        this.music = music;
    }

    public void setAlarm(boolean alarm) {
        this.alarm = alarm;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }
}
