/*
 * Opens videoinfo.db at schema version 1 and creates the video_info table when the database file
 * is first created. getInstance gives out one shared helper, built lazily under the class lock.
 * Raising DB_VERSION makes the framework call onUpgrade on existing databases instead of onCreate.
 */
package com.lordavia.videoformatconversion.database2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class VideoInfoDbHelper extends SQLiteOpenHelper {

    public static VideoInfoDbHelper instance ;
    private String createTableSql = "CREATE TABLE IF NOT EXISTS video_info("
                                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                                    + "loadurl TEXT,"
                                    + "formattime TEXT,"
            + "VideoDuration TEXT)";

    /**
     * 构造函数
     */
    public VideoInfoDbHelper(Context context) {
        super(context, DbConstants.DB_NAME, null, DbConstants.DB_VERSION);
    }
    /**
     * 单例模式
     */

    public static synchronized VideoInfoDbHelper getInstance(Context context){
       // Only the first caller's context reaches the constructor; contexts passed on later calls
       // are ignored.
       if (instance == null){
           instance = new VideoInfoDbHelper(context);
       }
       return instance;
    }
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // This runs only when no database file exists yet, so edits to createTableSql never reach
        // installs that already have the table.
        sqLiteDatabase.execSQL(createTableSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }
}
