/*
 * Resolves app storage folders, maps file extensions to MIME types and back, publishes audio and
 * video files into the shared MediaStore, and reads MediaStore rows back into Audio and Video
 * entries. Publishing flows from add*ToMediaStore, which reads MIME type and duration with
 * MediaMetadataRetriever, into insert*, which builds ContentValues, inserts a row, streams the
 * bytes with copyFileToUri and, on Q and later, clears IS_PENDING. Listing flows from list* into
 * query*, which build a LIKE selection whose placeholders must stay in the same order as their
 * bound arguments, and which merge external results before internal ones. Directory helpers prefer
 * external app-specific folders when storage is mounted and fall back to private app folders.
 */
package com.lordavia.videoedit.media;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import com.lordavia.common.LogUtils;
import com.lordavia.common.MyApp;
import com.lordavia.common.entry.Audio;
import com.lordavia.common.entry.OpenableInfo;
import com.lordavia.common.entry.Video;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StorageUtils {

    /**
     * These folder names are static but not final, so a reassignment anywhere changes them for
     * every caller.
     */
    public static String DIR_DOCUMENTS = "documents";
    public static String DIR_OTHER = "other";
    public static String DIR_CACHE ="cache";

    /**
     * Selector for queryVideos and queryAudios: STORAGE_INTERNAL picks the INTERNAL_CONTENT_URI
     * table and STORAGE_EXTERNAL the EXTERNAL one. Any other value makes those queries return
     * null.
     */
    public static final int STORAGE_INTERNAL = 0;
    public static final int STORAGE_EXTERNAL = 1;


    /**
     * Maps extensions to MIME types. Keys are lower case and have no dot, and lookups by key are
     * case-sensitive. Several keys share a value (mov and qt, mp3 and mpga), so the reverse lookup
     * returns whichever of them HashMap iteration reaches first.
     */
    private static final HashMap<String, String> MIME_TYPES = new HashMap<String, String>();
    static {
        MIME_TYPES.put("avi",  "video/x-msvideo");
        MIME_TYPES.put("bmp",  "image/bmp");
        MIME_TYPES.put("gif",  "image/gif");
        MIME_TYPES.put("jpg",	"image/jpeg");
        MIME_TYPES.put("mov",	"video/quicktime");
        MIME_TYPES.put("mp3",	"audio/mpeg");
        MIME_TYPES.put("mp4",	"video/mp4");
        MIME_TYPES.put("mpeg", "video/mpeg");
        MIME_TYPES.put("mpga", "audio/mpeg");
        MIME_TYPES.put("pbm",	"image/x-portable-bitmap");
        MIME_TYPES.put("pcm",	"audio/x-pcm");
        MIME_TYPES.put("pgm",	"image/x-portable-graymap");
        MIME_TYPES.put("pict", "image/pict");
        MIME_TYPES.put("png",	"image/png");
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
        MIME_TYPES.put("docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        MIME_TYPES.put("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        MIME_TYPES.put("pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation");
        MIME_TYPES.put("doc", "application/msword");
        MIME_TYPES.put("xls", "application/vnd.ms-excel");
        MIME_TYPES.put("ppt", "application/vnd.ms-powerpoint");
        MIME_TYPES.put("zip", "application/zip");
    }

    /**
     * 过期
     */
    @Deprecated
    public static File getFilesDirectory(Context context, String type) {
        // This is the same lookup as resolveFilesDirectory. The external app-specific folder for
        // type is used only when storage is mounted and the folder exists as a directory;
        // otherwise the private getDir folder is returned.
        if(Environment.MEDIA_MOUNTED.equalsIgnoreCase(Environment.getExternalStorageState())){
            File sdCard = context.getExternalFilesDir(type);
            if(sdCard!=null && sdCard.exists() && sdCard.isDirectory()){
                return sdCard;
            }
        }
        return getPrivateDirectory(context, type);
    }


    /**
     * @param simpleName 要放到的文件夹的简单名称
     */
    public static File getFilesSubDirectory(Context context, String type, String simpleName) {
        // The parent comes from resolveFilesDirectory. mkdir creates only this last level and its
        // boolean result is ignored, so the caller gets the File whether or not the folder now
        // exists.
        File ret=new File(resolveFilesDirectory(context, type),simpleName);
        if(!ret.exists() || !ret.isDirectory())
            ret.mkdir();
        return ret;
    }


    /**
     * Returns the external app-specific folder when it is usable; otherwise it falls back to
     * getPrivateDirectory, which always yields a folder under the app's data area.
     */
    private static File resolveFilesDirectory(Context context, String type) {
        if(Environment.MEDIA_MOUNTED.equalsIgnoreCase(Environment.getExternalStorageState())){
            // getExternalFilesDir can return null when the storage is unavailable, so the null
            // check must come before exists().
            File sdCard = context.getExternalFilesDir(type);
            if(sdCard!=null && sdCard.exists() && sdCard.isDirectory()){
                return sdCard;
            }
        }
        return getPrivateDirectory(context, type);
    }

    /**
     * Uses the same create-if-missing pattern as getFilesSubDirectory, rooted at getCacheDirectory
     * instead.
     */
    public static File getCacheSubDirectory(Context context, String simpleName) {
        File ret=new File(getCacheDirectory(context),simpleName);
        if(!ret.exists() || !ret.isDirectory())
            ret.mkdir();
        return ret;
    }

    /**
     * Prefers the external cache directory. The fallback is a private getDir folder named cache,
     * not Context.getCacheDir.
     */
    private static File getCacheDirectory(Context context) {
        if(Environment.MEDIA_MOUNTED.equalsIgnoreCase(Environment.getExternalStorageState())){
            File sdCard = context.getExternalCacheDir();
            if(sdCard!=null && sdCard.exists() && sdCard.isDirectory()){
                return sdCard;
            }
        }
        // The literal "cache" here is the same text as DIR_CACHE but does not read that field, so
        // reassigning DIR_CACHE does not move this fallback.
        return getPrivateDirectory(context, "cache");
    }

    /**
     * getDir with MODE_PRIVATE creates the folder when it is absent and prefixes its name with
     * app_, so type "cache" resolves to a folder named app_cache.
     */
    private static File getPrivateDirectory(Context context, String type){
        return context.getDir(type, Context.MODE_PRIVATE);
    }


    @Deprecated
    private static boolean chmodRecursive(String mode, File directory) {
        // A missing directory returns false before any process is started.
        if (!directory.exists()) {
            return false;
        }

        String command = "chmod -R " + mode + " " + directory.getAbsolutePath();
        Runtime runtime = Runtime.getRuntime();
        Process process = null;
        InputStream in = null;
        int result = -1;
        try {
            process = runtime.exec(command);
            in = process.getErrorStream();
            // read blocks until the process writes a byte to its error stream or closes it. Any
            // single byte of error output turns the result into false.
            result = in.read();
        } catch (IOException e) {
            return false;
        } finally {
            if(in!=null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }

        // no output on the error stream means the command succeeded
        return result == -1;
    }


    /**
     * Works depth first: children are deleted before their parent because File.delete fails on a
     * non-empty directory. A null or missing argument does nothing, and delete results are
     * ignored, so entries that could not be removed stay without any signal.
     */
    public static void deleteRecursively(File fileOrDirectory) {
        if(fileOrDirectory==null || !fileOrDirectory.exists()){
            return;
        }
        if (fileOrDirectory.isFile()) {
            fileOrDirectory.delete();
        }else if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles())
                deleteRecursively(child);
            fileOrDirectory.delete();
        }
    }

    /**
     * Wraps the path in a File and removes it together with everything beneath it.
     */
    public static void deleteFile(String path){
        deleteRecursively(new File(path));
    }

    /**
     * Returns true whenever delete does not throw, even if it removed zero rows. Exceptions are
     * logged and turned into false; copyFileToUri relies on this so its own rethrow is not masked.
     */
    public static boolean deleteUri(Uri uri, Context context) {
        try {
            context.getContentResolver().delete(uri, null, null);
            return true;
        } catch (Exception e) {
            LogUtils.error("delete "+uri+" faild.", e);
            return false;
        }
    }


    /**
     * Scans the whole table and compares values case-insensitively, returning the key without a
     * dot or null when nothing matches. Example: IMAGE/PNG matches image/png and returns png,
     * while text/html returns null.
     */
    public static String getExtensionForMimeType(String mimeType) {
        for(Map.Entry<String, String> entry : MIME_TYPES.entrySet()){
            if(entry.getValue().equalsIgnoreCase(mimeType))
            {
                return entry.getKey();
            }
        }
        return null;
    }


    public static String getMimeType(String extension){
        String mime = MIME_TYPES.get(extension);
        return mime == null ? "*/*" : mime;
    }


    public static void updateUri(Context context, Uri uri, ContentValues values) {
        // No selection is passed, so every row the uri addresses is updated. The count of changed
        // rows is discarded.
        context.getContentResolver().update(uri, values, null, null);
    }

    /** 音频添加到媒体库 MediaStore.save
     *
     * @param artist 作为 artist 写入，可以传null
     * @param folderName 必须字段
     */
    public static Uri addAudioToMediaStore(File originalFile,Context context,String artist,String folderName) throws Exception{
        // Long.parseLong throws NumberFormatException when the duration metadata is null or not
        // numeric, and that exception passes through the finally block. The retriever is released
        // on every exit once it has been created.
        MediaMetadataRetriever mediaMetadata = null;
        try{
            // A null or missing file returns before any retriever is created, so the finally block
            // has nothing to release.
            if(originalFile == null || !originalFile.exists()){
                return null;
            }
            mediaMetadata = new MediaMetadataRetriever();
            mediaMetadata.setDataSource(originalFile.getAbsolutePath());
            String mime = mediaMetadata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
            long duration = Long.parseLong(mediaMetadata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            return insertAudio(originalFile, duration, mime, context,artist,folderName);
        } finally {
            if (mediaMetadata != null) {
                mediaMetadata.release();
            }
        }
    }

    public static Uri insertAudio(File originalFile, long duration,String mime, Context context,String artist,String folderName) throws Exception {
        // Returns null when the file is absent or, before Q, when a target folder cannot be made.
        // Otherwise it returns the new row's uri after the bytes are written.
        Uri uri = null;
        if(originalFile == null || !originalFile.exists()){
            return null;
        }
        ContentValues values = new ContentValues();
        // On Q and later MediaStore places the file by RELATIVE_PATH, for example
        // "Music/<folderName>". Earlier releases need an absolute DATA path whose folders exist
        // first.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            values.put(MediaStore.Audio.Media.RELATIVE_PATH,Environment.DIRECTORY_MUSIC + File.separator + folderName);
        }
        else
        {
            File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
            // mkdirs creates the public Music folder and its parents, but the subfolder uses
            // mkdir, so folderName must be a single segment. Either failure returns null without
            // inserting.
            if(!folder.exists() && !folder.mkdirs()){
                return null;
            }
            folder = new File(folder.getAbsoluteFile() + File.separator + folderName);
            if(!folder.exists() && !folder.mkdir()){
                return null;
            }
            // Before Q the row's DATA is the absolute destination. Example: a source a.mp3 with
            // folderName Clips gives a DATA path ending in Music/Clips/a.mp3, reusing the source
            // file name.
            values.put(MediaStore.Audio.Media.DATA,folder.getAbsolutePath()+File.separator+originalFile.getName());
        }

        // Display name and title both take the source file name with its extension. SIZE is the
        // source length in bytes at the moment of insert.
        values.put(MediaStore.Audio.Media.DISPLAY_NAME, originalFile.getName());
        values.put(MediaStore.Audio.Media.TITLE, originalFile.getName());
        values.put(MediaStore.Audio.Media.SIZE, originalFile.length());
        values.put(MediaStore.Audio.Media.MIME_TYPE, mime);
        // artist may be null, as the method's parameter note allows, and is then stored as a null
        // column value.
        values.put(MediaStore.Audio.Media.ARTIST, artist);
        values.put(MediaStore.Audio.Media.DURATION, duration);
        // These flags mark the row as music only, so it is not presented as a ringtone,
        // notification or alarm sound.
        values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
        values.put(MediaStore.Audio.Media.IS_ALARM, false);
        values.put(MediaStore.Audio.Media.IS_MUSIC, true);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            // IS_PENDING 1 keeps the row hidden from other apps while its bytes are still being
            // written.
            values.put(MediaStore.Audio.Media.IS_PENDING, 1);
        }

        Uri external =  MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        ContentResolver contentResolver = context.getContentResolver();
        // insert can return null. In that case copyFileToUri throws IOException at its argument
        // check, and nothing is left to clean up because no row exists.
        uri = contentResolver.insert(external,values);
        // If the copy fails, copyFileToUri deletes the row and rethrows, so the IS_PENDING reset
        // below never runs for a broken file.
        copyFileToUri(context,uri,originalFile,contentResolver);
        // values is reused here. Clearing it makes the following update change IS_PENDING alone
        // and leaves the metadata written at insert untouched.
        values.clear();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            // Setting IS_PENDING to 0 only after the copy has finished publishes a complete file.
            values.put(MediaStore.Audio.Media.IS_PENDING, 0);
            contentResolver.update(uri,values,null,null);

        }
        return uri;
    }

    /** 视频添加到媒体库 MediaStore.save
     *
     * @param artist 作为 artist 写入，可以传null
     * @param folderName 必须字段
     */

    public static Uri addVideoToMediaStore(File originalFile,Context context,String artist,String folderName) throws IOException {

        // Follows the same metadata reads and release as addAudioToMediaStore. Only IOException is
        // declared, so a NumberFormatException from parseLong still escapes as an unchecked
        // exception.
        MediaMetadataRetriever mediaMetadata = null;
        try {
            if(originalFile == null || !originalFile.exists()){
                return null;
            }
            mediaMetadata = new MediaMetadataRetriever();
            mediaMetadata.setDataSource(originalFile.getAbsolutePath());
            String mime = mediaMetadata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
            long duration = Long.parseLong(mediaMetadata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            return insertVideo(originalFile, duration, mime, context,artist,folderName);
        } finally {
            if (mediaMetadata != null) {
                mediaMetadata.release();
            }
        }

    }

    public static Uri insertVideo(File originalFile, long duration,String mime, Context context,String artist,String folderName) throws IOException
    {
        // Follows the same insert, copy and publish steps as insertAudio, but uses the Movies
        // folder and video columns and has no ringtone, alarm or music flags.
        Uri uri = null;
        if(originalFile == null || !originalFile.exists()){
            return null;
        }

        ContentValues values = new ContentValues();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            // Example on Q: folderName Clips gives RELATIVE_PATH Movies/Clips, the folder
            // MediaStore files the new row under.
            values.put(MediaStore.Video.Media.RELATIVE_PATH,Environment.DIRECTORY_MOVIES + File.separator + folderName);
        }
        else
        {
            // Before Q, mkdirs creates the public Movies folder with its parents, and a single
            // mkdir creates the folderName level. If either fails, the method returns null with no
            // row inserted.
            File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);

            if(!folder.exists() && !folder.mkdirs()){
                return null;
            }

            folder = new File(folder.getAbsoluteFile() + File.separator + folderName);
            if(!folder.exists() && !folder.mkdir()){
                return null;
            }
            // DATA receives the absolute destination, built from the folder path and the source
            // file's own name.
            values.put(MediaStore.Video.Media.DATA,folder.getAbsolutePath()+File.separator+originalFile.getName());
        }

        values.put(MediaStore.Video.Media.DISPLAY_NAME, originalFile.getName());
        values.put(MediaStore.Video.Media.TITLE, originalFile.getName());
        values.put(MediaStore.Video.Media.SIZE, originalFile.length());
        values.put(MediaStore.Video.Media.MIME_TYPE, mime);
        values.put(MediaStore.Video.Media.ARTIST, artist);
        values.put(MediaStore.Video.Media.DURATION, duration);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            values.put(MediaStore.Video.Media.IS_PENDING, 1);
        }
        Uri external =  MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        ContentResolver contentResolver = context.getContentResolver();
        // A null uri from insert makes copyFileToUri throw. A failed copy deletes the row and
        // rethrows, which skips the IS_PENDING reset.
        uri = contentResolver.insert(external,values);
        copyFileToUri(context,uri,originalFile,contentResolver);
        values.clear();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            values.put(MediaStore.Video.Media.IS_PENDING, 0);
            // IS_PENDING 0 is written only after a successful copy, which makes the finished video
            // visible.
            contentResolver.update(uri,values,null,null);

        }
        return uri;
    }




    /**
     * Streams sourceFile into targetUri through a 1 KB buffer. Both streams are closed in finally,
     * output first, and close errors are only logged. context is used only to delete the target
     * row on failure.
     */
    public static void copyFileToUri(Context context, Uri targetUri, File sourceFile, ContentResolver contentResolver) throws IOException {
        if(targetUri == null || sourceFile == null || !sourceFile.exists()){
            // A null target, a null source or a missing file throw before any stream opens, so
            // nothing needs deleting on this path.
            throw new IOException("saveFileToUri error:uri is null or file not exist!");
        }
        OutputStream os = null;
        InputStream is = null;
        try {
            // The output stream opens before the input. A FileNotFoundException from either open
            // is an IOException, so it reaches the catch and deletes the target row.
            os = contentResolver.openOutputStream(targetUri);
            is = new FileInputStream(sourceFile);
            // openOutputStream may return null. Throwing here routes through the catch, which
            // deletes the row before the exception propagates.
            if(os == null){
                throw new IOException("saveFileToUri error:uri is null or file not exist!");
            }

            byte[] buf = new byte[1024];
            // read returns -1 at end of file, and each pass writes exactly the bytes just read.
            // Example: a 2500-byte file is written as 1024, 1024 and then 452 bytes.
            for (int bytesRead = is.read(buf); -1 != bytesRead; bytesRead = is.read(buf)) {
                os.write(buf, 0, bytesRead);
            }
            os.flush();
        } catch (IOException e) {
            // remove the partially written entry before propagating
            deleteUri(targetUri, context);

            // The original exception is rethrown after deleteUri, whose own failure is logged and
            // swallowed.
            throw e;
        } finally {
            if (null != os) {
                try {
                    os.close();
                } catch (IOException e) {
                    LogUtils.warn("fail os close: " + e.getCause());
                }
            }
            if (null != is) {
                try {
                    is.close();
                } catch (IOException e) {
                    LogUtils.warn("fail is close: " + e.getCause());
                }
            }
        }
    }

    /**
     * External rows come first, then internal rows, each block ordered newest first. The two lists
     * are concatenated with no de-duplication.
     */
    public static List<Video> listVideos(String folderName,String query) {
        List<Video> out = new ArrayList<Video>();

        List<Video> list = queryVideos(StorageUtils.STORAGE_EXTERNAL, folderName,query);
        if(list!=null){
            out.addAll(list);
        }
        list = queryVideos(StorageUtils.STORAGE_INTERNAL, folderName,query);
        if(list!=null){
            out.addAll(list);
        }

        return out;
    }

    /**
     * Returns null for an unknown storageType. Otherwise it returns a list, possibly empty, of
     * rows with a positive duration, newest first.
     */
    public static List<Video> queryVideos(int storageType,String folderName,String query) {
        Uri content=null;
        ArrayList<String> selectionParams = new ArrayList<>();
        String selection=null;
        switch (storageType){
            case STORAGE_INTERNAL:
                content = MediaStore.Video.Media.INTERNAL_CONTENT_URI;
                break;
            case STORAGE_EXTERNAL:
                content =MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                break;
            default:
                return null;
        }

        List<String> projections = new ArrayList<>();

        projections.add(MediaStore.Video.Media._ID);
        projections.add(MediaStore.Video.Media.TITLE);
        projections.add(MediaStore.Video.Media.DISPLAY_NAME);
        projections.add(MediaStore.Video.Media.DATA);
        // RELATIVE_PATH exists only from Q on, so it is requested only there; the folder filter
        // below uses it under the same version check.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            projections.add(MediaStore.Video.Media.RELATIVE_PATH);
        }


        projections.add(MediaStore.Video.Media.ARTIST);
        projections.add(MediaStore.Video.Media.LATITUDE);
        projections.add(MediaStore.Video.Media.LONGITUDE);
        projections.add(MediaStore.Video.Media.DATA);
        projections.add(MediaStore.Video.Media.SIZE);
        projections.add(MediaStore.Video.Media.DURATION);
        projections.add(MediaStore.Video.Media.DATE_ADDED);



        String[] projection = new String[projections.size()];
        projections.toArray(projection);

        // This is the base clause every later clause is ANDed onto. Because % matches any non-null
        // value, rows whose _DATA is null are excluded.
        selection = "(_DATA LIKE ?)";
        selectionParams.add("%");

        // The query text is wrapped in % on both sides and bound three times, once per
        // placeholder. Example: query cat binds %cat% to TITLE, ARTIST and ALBUM.
        if (query != null && query.length()>0) {
            String criteria = "%" + query + "%";
            selection = "(" + selection+" AND "
                    + "((TITLE LIKE ?) OR (ARTIST LIKE ?) OR (ALBUM LIKE ?)))";
            selectionParams.add(criteria);
            selectionParams.add(criteria);
            selectionParams.add(criteria);
        }

        // On Q and later a row matches if folderName appears in either _DATA or RELATIVE_PATH;
        // earlier only _DATA is checked.
        if (!TextUtils.isEmpty(folderName)) {
            // Each argument is added in the same order as its ? in the string, which positional
            // binding requires; a new clause must insert its arguments at the matching position.
            selection = selection + " and ( "+MediaStore.Video.Media.DATA +" LIKE  ? ";
            selectionParams.add("%" + folderName + "%");
            // Example on Q with no query and folderName Clips: the arguments are %, %Clips%,
            // %Clips%, bound in turn to the base _DATA clause, the folder _data clause and the
            // relative_path clause.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                selection = selection +"or " + MediaStore.Video.Media.RELATIVE_PATH+" LIKE ? )";
                selectionParams.add("%" + folderName + "%");
            }else{
                selection = selection +")";
            }
        }
        String [] selectionArgs = selectionParams.toArray(new String [selectionParams.size()]);

        // The resolver comes from MyApp.getInstance() rather than a passed Context.
        MyApp app= MyApp.getInstance();
        ContentResolver cr = app.getContentResolver();

        Cursor c = null;
        List<Video> out = new ArrayList<>();
        try{
            // Sorting by DATE_ADDED descending puts the most recently added videos first.
            c = cr.query(content, projection, selection, selectionArgs, MediaStore.Video.Media.DATE_ADDED+" desc");
            if(c!=null && c.moveToFirst()){
                do{
                    long duration = c.getLong(c.getColumnIndex(MediaStore.Video.Media.DURATION));
                    // Rows with zero or negative duration are skipped, and so is a null DURATION,
                    // which a SQLite-backed cursor reads as 0.
                    if(duration>0){
                        Video dst = new Video();
                        int _id = c.getInt(c.getColumnIndex(MediaStore.Video.Media._ID));
                        dst.setMediaStore_id(_id);
                        dst.setLatitude(c.getDouble(c.getColumnIndex(MediaStore.Video.Media.LATITUDE)));
                        dst.setLongitude(c.getDouble(c.getColumnIndex(MediaStore.Video.Media.LONGITUDE)));
                        // DATE_ADDED is stored in seconds, so multiplying by 1000 gives
                        // milliseconds. Example: 5 becomes 5000.
                        dst.setCreateTime(c.getLong(c.getColumnIndex(MediaStore.Video.VideoColumns.DATE_ADDED))*1000);
                        dst.setFileSize(c.getLong(c.getColumnIndex(MediaStore.Video.VideoColumns.SIZE)));
                        dst.setPath(c.getString(c.getColumnIndex(MediaStore.Video.Media.DATA)));
                        // The title is filled from DISPLAY_NAME, the file name, not from the TITLE
                        // column.
                        dst.setTitle(c.getString(c.getColumnIndex(MediaStore.Video.VideoColumns.DISPLAY_NAME)));
                        dst.setDuration(duration);
                        dst.setArtist(c.getString(c.getColumnIndex(MediaStore.Video.VideoColumns.ARTIST)));

                        // The row's uri is the table uri with _id appended, chosen to match the
                        // storage the row came from.
                        Uri uri=null;
                        switch (storageType){
                            case STORAGE_INTERNAL:
                                uri = ContentUris.withAppendedId(MediaStore.Video.Media.INTERNAL_CONTENT_URI, _id);
                                break;
                            case STORAGE_EXTERNAL:
                                uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, _id);
                                break;
                        }

                        if(uri!=null){
                            dst.setUri(uri);

                            out.add(dst);
                        }
                    }
                } while (c.moveToNext());
            }
        } finally{
            if (c != null) {
                c.close();
            }
        }
        return out;
    }

    /**
     * Merges external then internal rows like listVideos, with no extension filter.
     */
    public static List<Audio> listAudios(String folderName, String query) {
        List<Audio> out = new ArrayList<Audio>();

        List<Audio> list = StorageUtils.queryAudios(StorageUtils.STORAGE_EXTERNAL,null,folderName,query);
        if(list!=null){
            out.addAll(list);
        }
        list = StorageUtils.queryAudios(StorageUtils.STORAGE_INTERNAL,null,folderName,query);
        if(list!=null){
            out.addAll(list);
        }

        return out;
    }

    /**
     * Queries a single table. It returns null when storageType is neither storage constant.
     */
    public static List<Audio> listAudiosByStorage(int storageType , String folderName, String query) {
        return StorageUtils.queryAudios(storageType,null,folderName,query);
    }

    /**
     * With extensions set, rows must end in one of its entries and must not contain
     * "espeak-data/scratch". Audio rows are not filtered by duration.
     */
    public static List<Audio> queryAudios(int type,String[] extensions,String folderName,String query){

        // Unlike queryVideos, every matching row is kept regardless of duration, and the path
        // field may hold RELATIVE_PATH instead of DATA.
        Uri uri=null;
        ArrayList<String> selectionParams = new ArrayList<>();
        String selection=null;
        switch (type){
            case STORAGE_INTERNAL:
                uri = MediaStore.Audio.Media.INTERNAL_CONTENT_URI;
                break;
            case STORAGE_EXTERNAL:
                uri =MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                break;
            default:
                return null;
        }

        List<String> projections = new ArrayList<>();

        projections.add(MediaStore.Audio.Media._ID);
        projections.add(MediaStore.Audio.Media.DISPLAY_NAME);
        projections.add(MediaStore.Audio.Media.DATA);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            projections.add(MediaStore.Audio.Media.RELATIVE_PATH);
        }

        projections.add(MediaStore.Audio.Media.DATE_ADDED);
        projections.add(MediaStore.Audio.Media.TITLE);
        projections.add(MediaStore.Audio.Media.ARTIST);
        projections.add(MediaStore.Audio.Media.ALBUM);
        projections.add(MediaStore.Audio.Media.DURATION);
        projections.add(MediaStore.Audio.Media.SIZE);
        projections.add(MediaStore.Audio.Media.IS_RINGTONE);
        projections.add(MediaStore.Audio.Media.IS_ALARM);
        projections.add(MediaStore.Audio.Media.IS_NOTIFICATION);
        projections.add(MediaStore.Audio.Media.IS_MUSIC);

        String[] projection = new String[projections.size()];
        projections.toArray(projection);
        // Example with extensions {mp3, wav}: the selection becomes (((_DATA LIKE ?) OR (_DATA
        // LIKE ?))) AND (_DATA NOT LIKE ?), with arguments %.mp3, %.wav and the
        // espeak-data/scratch pattern, in that order.
        if (extensions != null && extensions.length>0) {
            // each entry is matched as a file suffix ("%.<entry>")
            StringBuilder builder = new StringBuilder();
            builder.append("(");
            for (String extension : extensions) {
                selectionParams.add("%." + extension);
                // Before the first entry, builder holds only the opening parenthesis. A length
                // above 1 therefore tells the loop that an OR separator is needed.
                if(builder.length()>1){
                    builder.append(" OR ");
                }
                builder.append("(")
                        .append("_DATA").append(" LIKE " ).append("?")
                        .append(")");

            }
            builder.append(")");
            // The exclusion argument is added after all extension arguments, matching the position
            // of its ? at the end of this fragment.
            selection = "("+ builder +") AND (_DATA NOT LIKE ?)";
            selectionParams.add("%" + "espeak-data/scratch" + "%");
        }else{
            selection = "(_DATA LIKE ?)";
            selectionParams.add("%");
        }



        // Both branches above leave selection non-null, so the query clause can always be ANDed
        // on. Its three arguments follow the extension or base arguments.
        if (query != null && query.length()>0) {
            String criteria = "%" + query + "%";
            selection = "(" + selection+" AND "
                    + "((TITLE LIKE ?) OR (ARTIST LIKE ?) OR (ALBUM LIKE ?)))";
            selectionParams.add(criteria);
            selectionParams.add(criteria);
            selectionParams.add(criteria);
        }

        // The folder filter matches queryVideos and is appended last, so its one or two arguments
        // are the final entries in selectionArgs.
        if (!TextUtils.isEmpty(folderName)) {
            selection = selection + " and (_data LIKE ? ";
            selectionParams.add("%" + folderName + "%");
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                selection = selection +"or " + MediaStore.Audio.Media.RELATIVE_PATH+" LIKE ? )";
                selectionParams.add("%" + folderName + "%");
            }else{
                selection = selection +")";
            }
        }
        String [] selectionArgs = selectionParams.toArray(new String [selectionParams.size()]);

        MyApp app= MyApp.getInstance();
        ContentResolver cr = app.getContentResolver();

        Cursor c = null;
        List<Audio> dataList = new ArrayList<>();

        try{
            c = cr.query(uri, projection, selection, selectionArgs, MediaStore.Audio.Media.DATE_ADDED+" desc");
            if(c!=null && c.moveToFirst()){
                do{

                    String path= c.getString(c.getColumnIndex(MediaStore.Audio.Media.DATA));
                    LogUtils.debug("DATA:" +path);
                    // On Q and later a non-empty DATA is replaced by RELATIVE_PATH, such as
                    // Music/Clips/, instead of a full file path. An empty or null DATA is kept as
                    // read on every version.
                    if(!TextUtils.isEmpty(path))
                    {
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                        {
                            path=c.getString(c.getColumnIndex(MediaStore.Audio.Media.RELATIVE_PATH));
                            LogUtils.debug("RELATIVE_PATH:" +path);
                        }
                    }

                    Audio dst = new Audio();
                    long _id = c.getLong(c.getColumnIndex(MediaStore.Audio.Media._ID));
                    dst.setMediaStore_id(_id);
                    dst.setPath(path);
                    // DATE_ADDED is in seconds; multiplying by 1000 stores milliseconds.
                    dst.setAddTime(c.getLong(c.getColumnIndex(MediaStore.Audio.AudioColumns.DATE_ADDED))*1000);
                    dst.setDuration(c.getLong(c.getColumnIndex(MediaStore.Audio.AudioColumns.DURATION)));
                    dst.setOriginalFileSize(c.getLong(c.getColumnIndex(MediaStore.Audio.AudioColumns.SIZE)));

                    dst.setTitle(c.getString(c.getColumnIndex(MediaStore.Audio.AudioColumns.DISPLAY_NAME)));
                    dst.setArtist(c.getString(c.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST)));
                    dst.setAlbum(c.getString(c.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM)));

                    // The IS_* columns are integers, and any non-zero value counts as true.
                    dst.setRingtone(c.getInt(c.getColumnIndex(MediaStore.Audio.AudioColumns.IS_RINGTONE)) != 0);
                    dst.setNotification(c.getInt(c.getColumnIndex(MediaStore.Audio.AudioColumns.IS_NOTIFICATION)) != 0);
                    dst.setMusic(c.getInt(c.getColumnIndex(MediaStore.Audio.AudioColumns.IS_MUSIC)) != 0);
                    dst.setAlarm(c.getInt(c.getColumnIndex(MediaStore.Audio.AudioColumns.IS_ALARM)) != 0);
                    Uri openableUri = null;
                    switch (type){
                        case STORAGE_INTERNAL:
                            openableUri = ContentUris.withAppendedId(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, _id);
                            break;
                        case STORAGE_EXTERNAL:
                            openableUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, _id);
                            break;
                    }
                    // openableUri is the audio table uri for the row's storage with _id appended.
                    if(openableUri!=null){
                        dst.setUri(openableUri);
                        dataList.add(dst);
                    }
                } while (c.moveToNext());
            }
        } finally{
            if (c != null) {
                c.close();
            }
        }
        return dataList;
    }

    /**
     * Queries every column of a single uri and reads only the first row. It returns null when the
     * cursor is null or empty or the display name is null.
     */
    public static OpenableInfo getOpenableInfo(Uri uri, Context ctx) {
        Cursor cursor = ctx.getContentResolver()
                .query(uri, null, null, null, null, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                int i = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if(!cursor.isNull(i))
                {
                    OpenableInfo  info=new OpenableInfo();
                    info.setName(cursor.getString(i));
                    i = cursor.getColumnIndex(OpenableColumns.SIZE);
                    if(!cursor.isNull(i))
                    {
                        // SIZE is read as text, so a size of 2048 bytes becomes "2048".
                        info.setSize(cursor.getString(i));
                    }else{
                        // An empty string stands for an unknown size, so callers get a non-null
                        // size whenever an info object is returned.
                        info.setSize("");
                    }
                    return info;
                }

            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
