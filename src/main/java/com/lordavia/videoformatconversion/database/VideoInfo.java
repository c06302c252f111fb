/*
 * Carries one row of the video_info table: the id, the file path, a formatted time and a duration,
 * the last three kept as text. The constructors fill different subsets, and any field they skip
 * stays null, or 0 for the id.
 */
package com.lordavia.videoformatconversion.database;

public class VideoInfo {
    /**
     * Matches the _id column; getAll reads it back, while insert never writes it.
     */
    private int id;
    private String filePath;
    private String formatTime;
    private String duration;


    public VideoInfo(int id,String filePath) {
        this.id = id;
        this.filePath = filePath;

    }

    public VideoInfo(int id,String filePath, String duration) {
        this.id = id;
        this.filePath = filePath;
        this.duration = duration;
    }

    /**
     * Suits new rows, since insert stores only the path, duration and formatted time.
     */
    public VideoInfo(String filePath, String formatTime, String duration) {
        this.filePath = filePath;
        this.formatTime = formatTime;
        this.duration = duration;
    }

    public VideoInfo(int id, String filePath, String formatTime, String duration) {
        this.id = id;
        this.filePath = filePath;
        this.formatTime = formatTime;
        this.duration = duration;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFormatTime() {
        return formatTime;
    }

    public void setFormatTime(String formatTime) {
        this.formatTime = formatTime;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    @Override
    public String toString() {
        // The labels are lower-case and differ from the field names.
        return "VideoInfo{" +
                "id=" + id +
                ", filepath='" + filePath + '\'' +
                ", formattime='" + formatTime + '\'' +
                ", duration='" + duration + '\'' +
                '}';
    }
}
