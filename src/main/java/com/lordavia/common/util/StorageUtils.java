/*
 * Gives the app's cache subdirectories for temporary video, temporary audio and output video, and
 * manages audio files kept on external storage. getMediaStorePath fixes the MediaStore label on
 * its first call and reuses it after that. saveOldAudiosToContentResolver does its work only until
 * a PRE_DEFAULT flag is set. It gathers files from the Audios directory built by getAudiosDir and
 * from three other fixed top-level directories, inserts each into the MediaStore and deletes it.
 * The insert methods and the cache helpers pass the file work to the StorageUtils in the videoedit
 * media package.
 */
package com.lordavia.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;

import com.lordavia.common.LogUtils;
import com.lordavia.common.MyApp;
import com.lordavia.shortvideoeditor.cn.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StorageUtils {
    private static final String tempVideoDirName = "Temp_video";
    private static final String outputVideoDirName = "Output_video";
    private static final String tempAudioDirName = "Temp_Audio";

    /** 获取缓存文件夹，用于存放临时视频文件*/
    public static File getTempVideoDir(Context context) {
        // The three cache methods differ only in the subdirectory name they pass to the
        // media-package helper.
        return com.lordavia.videoedit.media.StorageUtils.getCacheSubDirectory(context, tempVideoDirName);
    }

    /** 获取缓存文件夹，用于存放临时音频文件*/
    public static File getTempAudioDir(Context context) {
        return com.lordavia.videoedit.media.StorageUtils.getCacheSubDirectory(context, tempAudioDirName);
    }

    /** 获取缓存文件夹，用于存放输出的视频文件*/
    public static File getOutputVideoDir(Context context) {
        return com.lordavia.videoedit.media.StorageUtils.getCacheSubDirectory(context, outputVideoDirName);
    }

    /** 存放在 MediaStore 的标签*/
    public static String getMediaStorePath(){
        SharedPreferences settings = MyApp.getContext().getSharedPreferences("PRE_DEFAULT", Context.MODE_PRIVATE);
        // null means nothing is stored yet. The first value read is then saved, so later calls
        // return it even if app_name_common would resolve differently, for example under another
        // locale.
        String mediaStorePath = settings.getString("KEY_MEDIA_STORE_PATH", null);
        if (mediaStorePath == null) {
            mediaStorePath =  MyApp.getContext().getResources().getString(R.string.app_name_common);
            settings.edit().putString("KEY_MEDIA_STORE_PATH", mediaStorePath).apply();
        }
        return mediaStorePath;
    }

    /**
     * Builds <external storage>/lordavia/<app_name_common>/Audios. mkdir creates one level at a
     * time, so the parent levels must be made in this order.
     */
    public static File getAudiosDir(Context context) {
        File storageDir = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + "lordavia");
        if (!storageDir.exists()) {
            storageDir.mkdir();
        }
        String dirName = context.getResources().getString(R.string.app_name_common);
        File appDir = new File(storageDir, dirName );
        if (!appDir.exists()) {
            appDir.mkdir();
        }

        File audiosDir = new File(appDir, "Audios");

        // An existing directory is returned as is; otherwise mkdir is attempted and the File is
        // returned either way.
        if (audiosDir.exists() && audiosDir.isDirectory()) {
            //检测是一个正常的文件夹.
        } else {
            audiosDir.mkdir();
        }
        return audiosDir;
    }

    /** 将旧的音频文件保存到ContentResolver */
    public static void saveOldAudiosToContentResolver() {
        SharedPreferences settings = MyApp.getContext().getSharedPreferences("PRE_DEFAULT", Context.MODE_PRIVATE);
        // Once the flag is set at the end of this method, later calls return here at once.
        Boolean isSaved = settings.getBoolean("KEY_IS_SAVE_OLD_AUDIO_TO_CONTENTRESOLVER", false);
        if (isSaved) {
            return;
        }

        // listFiles returns null when the directory is missing or cannot be listed, hence the null
        // check before iterating.
        File[] files = getAudiosDir(MyApp.getContext()).listFiles();
        List<File> oldAudios = new ArrayList<>();
        if (files != null) {
            for (File f : files) {
                // Only regular files are collected; subdirectories and any name containing .temp
                // are left in place.
                if (f.isFile() && !f.getName().contains(".temp")) {
                    oldAudios.add(f);
                }
            }
        }


        // 获取历史目录下的文件
        File oldTraditionalChineseDir = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + File
                .separator + "倒轉影片製作器");
        // The same filter is applied to three fixed directories at the root of external storage,
        // and any that does not exist is skipped.
        if (oldTraditionalChineseDir.exists()) {
            File[] oldDirFiles = oldTraditionalChineseDir.listFiles();
            if (oldDirFiles != null) {
                for (File f : oldDirFiles) {
                    if (f.isFile() && !f.getName().contains(".temp")) {
                        oldAudios.add(f);
                    }
                }
            }
        }

        File oldSimplifiedChineseDir = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + File
                .separator + "视频倒放助手");
        if (oldSimplifiedChineseDir.exists()) {
            File[] oldDirFiles = oldSimplifiedChineseDir.listFiles();
            if (oldDirFiles != null) {
                for (File f : oldDirFiles) {
                    if (f.isFile() && !f.getName().contains(".temp")) {
                        oldAudios.add(f);
                    }
                }
            }
        }

        File oldEnglishDir = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + File
                .separator + "Reverse Video Maker");
        if (oldEnglishDir.exists()) {
            File[] oldDirFiles = oldEnglishDir.listFiles();

            if (oldDirFiles != null) {
                for (File f : oldDirFiles) {
                    if (f.isFile() && !f.getName().contains(".temp")) {
                        oldAudios.add(f);
                    }
                }
            }
        }
        String appName = MyApp.getContext().getString(R.string.app_name_common);
        // Each file is inserted first and deleted only after the insert returns. A file whose
        // insert throws stays on disk; the error is logged, and the loop goes on with the rest.
        for (File file : oldAudios) {
            try {
                com.lordavia.videoedit.media.StorageUtils.addAudioToMediaStore(file, MyApp.getContext(), appName, getMediaStorePath());
                com.lordavia.videoedit.media.StorageUtils.deleteFile(file.getPath());
            } catch (Exception e) {
                LogUtils.d("saveOldAudioToContentResolver error.", e);
            }
        }
        // The flag is set even when some files failed, so those files are not tried again on later
        // calls.
        settings.edit().putBoolean("KEY_IS_SAVE_OLD_AUDIO_TO_CONTENTRESOLVER", true).apply();
    }


    /** 插入到 Audio 中*/
    public static Uri insertAudioToMediaStore(File file) throws Exception {
        // Both insert methods make the same call, returning the Uri from addAudioToMediaStore and
        // passing on any exception it throws.
        String appName = MyApp.getContext().getString(R.string.app_name_common);
        return com.lordavia.videoedit.media.StorageUtils.addAudioToMediaStore(file, MyApp.getContext(), appName, getMediaStorePath());
    }

    /** 插入到 Audio 中 */
    public static Uri insertAudioFileToMediaStore(File file) throws Exception {
        String appName = MyApp.getContext().getString(R.string.app_name_common);
        return com.lordavia.videoedit.media.StorageUtils.addAudioToMediaStore(file, MyApp.getContext(), appName, getMediaStorePath());
    }
}
