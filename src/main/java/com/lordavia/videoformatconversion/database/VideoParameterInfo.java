/*
 * Holds a video's file path, width, height and duration, all as strings set by the one constructor
 * and changeable through setters. No database access happens here.
 */
package com.lordavia.videoformatconversion.database;

public class VideoParameterInfo {
    private String filePath;
    /**
     * Width and height are text, so they must be parsed before any arithmetic.
     */
    private String screenWidth;
    private String screenHeight;
    private String duration;

    /**
     * Arguments run path, width, height, duration; swapping the two size strings still compiles.
     */
    public VideoParameterInfo(String filePath, String screenWidth, String screenHeight, String duration) {
        this.filePath = filePath;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.duration = duration;
    }



    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getScreenWidth() {
        return screenWidth;
    }

    public void setScreenWidth(String screenWidth) {
        this.screenWidth = screenWidth;
    }

    public String getScreenHeight() {
        return screenHeight;
    }

    public void setScreenHeight(String screenHeight) {
        this.screenHeight = screenHeight;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    @Override
    public String toString() {
        // Labels are lower-case forms of the field names.
        return "VideoParameterInfo{" +
                "filepath='" + filePath + '\'' +
                ", screenwidth='" + screenWidth + '\'' +
                ", screenheight='" + screenHeight + '\'' +
                ", duration='" + duration + '\'' +
                '}';
    }
}
