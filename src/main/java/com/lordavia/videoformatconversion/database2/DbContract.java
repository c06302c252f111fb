/*
 * Names the video_info table and its columns. These match the names written literally in the
 * helper's CREATE TABLE string, so renaming one means editing both.
 */
package com.lordavia.videoformatconversion.database2;

public final class DbContract {
   public static final class VideoInfoColumns {

       public static final String TABLE_NAME = "video_info";
       public static final String COLUMN_ID = "_id";
       public static final String COLUMN_LOAD_URL = "loadurl";
       public static final String COLUMN_FORMAT_TIME = "formattime";
       public static final String COLUMN_VIDEO_DURATION = "VideoDuration";
   }

}
