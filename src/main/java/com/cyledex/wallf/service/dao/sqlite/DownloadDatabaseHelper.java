/*
 * Creates and upgrades the SQLite database that SQLiteDownloadDao reads and writes, which holds
 * one download table. SQLiteOpenHelper calls onCreate when the file does not exist and onUpgrade
 * when the stored version is lower than the one given to the constructor; both run every statement
 * in Schema.CREATE_STATEMENTS. The nested TableName and Columns constants are shared with the DAO,
 * which builds all of its SQL from them.
 */
package com.cyledex.wallf.service.dao.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DownloadDatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "DOWNLOAD_SERVICE.db";

    /**
     * Raising this makes existing installs run onUpgrade, which drops the table and loses every
     * stored task.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Lets the caller choose the file name and version; null is passed as the CursorFactory, so
     * the default cursors are used.
     */
    public DownloadDatabaseHelper(Context context, String databaseName, int databaseVersion) {
        super(context, databaseName, null, databaseVersion);
    }

    public DownloadDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs each statement in order; the list has one entry, the table definition.
        for (String create: Schema.CREATE_STATEMENTS){
            db.execSQL(create);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops only the table named in TableName, then recreates it from the statements; no rows
        // from oldVersion are carried over.
        db.execSQL("drop table if exists " + TableName.TABLE_NAME);
        for (String create: Schema.CREATE_STATEMENTS){
            db.execSQL(create);
        }
    }

    static final class Schema{

        /**
         * The uuid column is the primary key, so there is at most one row per task uuid. Column
         * order here need not match the DAO, which addresses columns by name. Every name the DAO
         * reads must exist here, or getColumnIndex returns -1.
         */
        public static final String[] CREATE_STATEMENTS = {"create table "+ TableName.TABLE_NAME + "("
                 + Columns.COLUMN_UUID + " text PRIMARY KEY,"
                + Columns.COLUMN_URL + " text,"
                + Columns.COLUMN_TARGET_FOLDER + " text,"
                + Columns.COLUMN_TARGET_FILENAME + " text,"
                + Columns.COLUMN_MIME_TYPE + " text,"
                + Columns.COLUMN_STATUS + " integer,"
                + Columns.COLUMN_PROGRESS + " integer,"
                + Columns.COLUMN_FILE_NAME + " text,"
                + Columns.COLUMN_FILE_SIZE + " integer,"

                + Columns.COLUMN_CACHED_SIZE+ " integer,"


                + Columns.COLUMN_NEED_VERIFY+" integer,"
                + Columns.COLUMN_TO_REPLACE+ " integer,"
                + Columns.COLUMN_HTTP_METHOD + " integer,"
                + Columns.COLUMN_CONTENT + " text,"
                + Columns.COLUMN_ERROR_CODE + " integer)"

        };

    }

    static final class TableName {
        public static final String TABLE_NAME = "TB_DOWNLOADS";

    }

    /**
     * These strings are the stored SQL names. Changing one reaches existing databases only after
     * DATABASE_VERSION rises and onUpgrade rebuilds the table.
     */
    static final class Columns {
        public static final String COLUMN_UUID = "CL_UUID";

        public static final String COLUMN_URL = "CL_URL";

        public static final String COLUMN_TARGET_FOLDER = "CL_TARGET_FOLDER";

        public static final String COLUMN_TARGET_FILENAME = "CL_TARGET_FILENAME";

        public static final String COLUMN_MIME_TYPE = "CL_MIME_TYPE";

        public static final String COLUMN_FILE_NAME = "CL_FILE_NAME";

        public static final String COLUMN_FILE_SIZE = "CL_FILE_SIZE";

        public static final String COLUMN_CACHED_SIZE = "CL_CACHED_SIZE";

        public static final String COLUMN_STATUS = "CL_STATUS";

        public static final String COLUMN_PROGRESS = "CL_PROGRESS";

        public static final String COLUMN_ERROR_CODE = "CL_ERROR_CODE";

        public static final String COLUMN_NEED_VERIFY = "CL_NEEDVERIFY";

        public static final String COLUMN_TO_REPLACE = "CL_TOREPLACE";

        public static final String COLUMN_HTTP_METHOD = "CL_HTTPMETHOD";

        public static final String COLUMN_CONTENT = "CL_CONTENT";

    }

}
