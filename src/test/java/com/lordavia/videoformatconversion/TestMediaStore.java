/*
 * register() binds the provider to MediaStore.AUTHORITY. add() inserts rows through the app's
 * ContentResolver, which routes them back to insert(). Every query, insert, update and delete maps
 * the Uri's first two path segments to a table in one in-memory SQLite database. When a fourth
 * segment is present, the statement is narrowed to that row's _id.
 */
package com.lordavia.videoformatconversion;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The device's media store for tests: the "media" authority over SQLite, with the video and
 * audio tables of the external and internal volumes (content://media/VOLUME/KIND/media[/ID]).
 */
public class TestMediaStore extends ContentProvider {
    /**
     * These columns are shared by every table. onCreate appends location columns for video and
     * flag columns for audio, with is_music defaulting to 1.
     */
    private static final String COMMON = "_id INTEGER PRIMARY KEY, title TEXT, _display_name TEXT, _data TEXT,"
            + " relative_path TEXT, artist TEXT, album TEXT, _size INTEGER, duration INTEGER, date_added INTEGER";
    /**
     * The counter is static, so each add() gets a date_added one higher than the last: the first
     * is 1700000001, the next 1700000002.
     */
    private static int added;
    private SQLiteDatabase db;

    public static void register() {
        Robolectric.setupContentProvider(TestMediaStore.class, MediaStore.AUTHORITY);
    }

    /**
     * Adds a file under relativePath (such as "Movies/ShortVideoEditor/") and returns its Uri. Each
     * file is added a second after the one before.
     */
    public static Uri add(Uri volume, String relativePath, String name, long duration) {
        ContentValues values = new ContentValues();
        values.put("_display_name", name);
        values.put("title", name);
        values.put("relative_path", relativePath);
        // relativePath is joined straight to name, so it needs its trailing slash: "Music/" and
        // "song.mp3" give "/storage/emulated/0/Music/song.mp3".
        values.put("_data", "/storage/emulated/0/" + relativePath + name);
        values.put("_size", 1024);
        values.put("duration", duration);
        values.put("date_added", 1700000000 + ++added);
        return RuntimeEnvironment.getApplication().getContentResolver().insert(volume, values);
    }

    @Override
    public boolean onCreate() {
        // A null path makes SQLiteDatabase.create open an in-memory database, so rows live only as
        // long as this provider instance.
        db = SQLiteDatabase.create(null);
        for (String volume : new String[]{"external", "internal"}) {
            db.execSQL("CREATE TABLE " + volume + "_video (" + COMMON + ", latitude REAL, longitude REAL)");
            db.execSQL("CREATE TABLE " + volume + "_audio (" + COMMON + ", is_ringtone INTEGER DEFAULT 0,"
                    + " is_alarm INTEGER DEFAULT 0, is_notification INTEGER DEFAULT 0, is_music INTEGER DEFAULT 1)");
        }
        return true;
    }

    private static String table(Uri uri) {
        return uri.getPathSegments().get(0) + "_" + uri.getPathSegments().get(1);
    }

    private static String where(Uri uri, String selection) {
        List<String> path = uri.getPathSegments();
        // A Uri with no row id, such as .../audio/media, keeps the caller's selection unchanged,
        // including null.
        if (path.size() < 4) {
            return selection;
        }
        // For .../audio/media/5 this gives "_id = 5". The caller's selection is wrapped in
        // parentheses so that an OR inside it cannot widen the match past that row. A fourth
        // segment that is not a number makes parseLong throw NumberFormatException.
        String id = "_id = " + Long.parseLong(path.get(3));
        return selection == null ? id : id + " AND (" + selection + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return db.query(table(uri), projection, where(uri, selection), args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete(table(uri), where(uri, selection), args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update(table(uri), values, where(uri, selection), args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
