/*
 * Holds preference name and key strings. The dialogs store the list position the user tapped under
 * the two position keys.
 */
package com.lordavia.videoformatconversion.constants;

public class Constants {
    private Constants(){
        //私有化构造器
    }

    public static final String PREF_NAME_VIDEO_FORMAT = "VideoFormat";
    public static final String KEY_FORMAT_POSITION = "format_position";
    public static final String KEY_RATIO_POSITION = "ratio_position";
}
