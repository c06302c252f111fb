/*
 * Static helpers that pick a storage directory, set permissions through the chmod shell command,
 * create and delete files, and map between file extensions and MIME types. Storage prefers the
 * app's external files directory when media is mounted, and otherwise falls back to a private
 * internal directory. The MIME table is a mutable static map filled once at class load and read by
 * both lookup directions.
 */
package com.cyledex.wallf.net;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FileUtils {

    /**
     * Keys are lowercase extensions without a dot, and several keys share one value, e.g. "mov"
     * and "qt" both map to video/quicktime, and "mp3" and "mpga" both map to audio/mpeg.
     */
    public static final HashMap<String, String> MIME_TYPES = new HashMap<String, String>();

    static {
        MIME_TYPES.put("avi", "video/x-msvideo");
        MIME_TYPES.put("bmp", "image/bmp");
        MIME_TYPES.put("gif", "image/gif");
        MIME_TYPES.put("jpg", "image/jpeg");
        MIME_TYPES.put("mov", "video/quicktime");
        MIME_TYPES.put("mp3", "audio/mpeg");
        MIME_TYPES.put("mp4", "video/mp4");
        MIME_TYPES.put("mpeg", "video/mpeg");
        MIME_TYPES.put("mpga", "audio/mpeg");
        MIME_TYPES.put("pbm", "image/x-portable-bitmap");
        MIME_TYPES.put("pcm", "audio/x-pcm");
        MIME_TYPES.put("pgm", "image/x-portable-graymap");
        MIME_TYPES.put("pict", "image/pict");
        MIME_TYPES.put("png", "image/png");
        MIME_TYPES.put("pnm", "image/x-portable-anymap");
        MIME_TYPES.put("pntg", "image/x-macpaint");
        MIME_TYPES.put("ppm", "image/x-portable-pixmap");
        MIME_TYPES.put("qt", "video/quicktime");
        MIME_TYPES.put("ra", "audio/x-pn-realaudio");
        MIME_TYPES.put("ras", "image/x-cmu-raster");
        MIME_TYPES.put("snd", "audio/basic");
        MIME_TYPES.put("txt", "text/plain");
        MIME_TYPES.put("tiff", "image/tiff");
        MIME_TYPES.put("wav", "audio/x-wav");
        MIME_TYPES.put("wbmp", "image/vnd.wap.wbmp");
        MIME_TYPES.put("pdf", "application/pdf");
        MIME_TYPES.put("3gp", "video/3gpp");
        /** Microsoft Type */
        MIME_TYPES
                .put("docx",
                        "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        MIME_TYPES
                .put("xlsx",
                        "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        MIME_TYPES
                .put("pptx",
                        "application/vnd.openxmlformats-officedocument.presentationml.presentation");
        MIME_TYPES.put("doc", "application/msword");
        MIME_TYPES.put("xls", "application/vnd.ms-excel");
        MIME_TYPES.put("ppt", "application/vnd.ms-powerpoint");
        MIME_TYPES.put("zip", "application/zip");
    }

    public static File getStorageDir(Context context, String name) {
        String state = Environment.getExternalStorageState();
        // External storage is used only in the mounted read-write state; a read-only mount falls
        // through to internal storage.
        if (Environment.MEDIA_MOUNTED.equalsIgnoreCase(state)) {
            File root = context.getExternalFilesDir(name);
            // getExternalFilesDir can return null when storage is unavailable; the existence and
            // directory checks reject a path that could not be created.
            if (root != null) {
                if (root.exists() && root.isDirectory()) {
                    return root;
                }
            }
        }
        File internal = context.getDir(name,
                Context.MODE_PRIVATE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On API 19 and above, the internal fallback is set to 755 recursively, giving the
            // owner full access and everyone else read and traverse access.
            chmod("755", internal);
        }
        return internal;
    }

    public static File getInternalDir(Context context, String name) {
        return context.getDir(name,
                Context.MODE_PRIVATE);

    }

    public static boolean chmod(String mode, File file) {
        if (!file.exists()) {
            return false;
        }
        // Runtime.exec splits this string on whitespace, so the path is expected to contain no
        // spaces.
        String command = "chmod -R " + mode + " " + file.getAbsolutePath();
        InputStream in = null;
        Runtime runtime = Runtime.getRuntime();
        try {
            Process process = runtime.exec(command);
            in = process.getErrorStream();
            // Success means the command wrote nothing to stderr: reading -1 on the first byte
            // means the error stream was empty.
            int firstByte = in.read();
            if (firstByte == -1) {
                return true;
            } else {
                return false;
            }
        } catch (IOException ioe) {
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ioe) {
                }
            }
        }
    }

    public static File createFile(File root, String path) {
        File nFile = new File(root, path);
        try {
            // createNewFile creates only the file itself, so root and any folders inside path must
            // already exist, or the IOException leads to null.
            if (!nFile.exists()) {
                nFile.createNewFile();
            }
            // A regular file is returned; if path names an existing directory, that directory gets
            // mode 755 and the method returns null.
            if (!nFile.isDirectory()) {
                return nFile;
            }
            chmod("755", nFile);
        } catch (IOException ioe) {

        }
        return null;
    }

    public static String getExtensionForMimeType(final String mime_type) {
        Iterator<Map.Entry<String, String>> iterator = MIME_TYPES.entrySet()
                .iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            // The reverse lookup ignores case and returns the first match in HashMap iteration
            // order, so audio/mpeg may give either "mp3" or "mpga".
            if (entry.getValue().equalsIgnoreCase(mime_type)) {
                return entry.getKey();
            }
        }

        return null;
    }

    public static String getMimeType(String extension) {
        String mime = MIME_TYPES.get(extension);
        if (mime == null) {
            mime = "*/*";
        }
        return mime;
    }

    public static void deleteRecursively(File path) {
        if (path.isFile()) {
            path.delete();
        } else if (path.isDirectory()) {
            File[] children = path.listFiles();
            // Children are removed first, because File.delete removes only empty directories.
            for (File child : children) {
                deleteRecursively(child);
            }
            path.delete();
        }
    }

    public static void deletePath(String path) {
        deleteRecursively(new File(path));
    }

    public static boolean deleteFile(String path) {
        File file = new File(path);
        // Only regular files are deleted; a directory or a missing path returns false, and
        // deletePath handles whole trees.
        if (file.isFile()) {
            if (file.delete()) {
                return true;
            }
        }
        return false;
    }
}
