/*
 * Maps DownloadInfo objects to and from rows of the table that DownloadDatabaseHelper defines,
 * through the SQLiteOpenHelper given to the constructor. insert and update build a ContentValues
 * from the task's getters, while findByKey and findAll walk a Cursor and call the paired setters,
 * finding each column by name. delete passes to deleteByUuid, while deleteAll builds one IN list
 * of quoted uuids. Each call asks the helper for the database again instead of keeping one in a
 * field.
 */
package com.cyledex.wallf.service.dao.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyledex.wallf.download.DownloadInfo;
import com.cyledex.wallf.service.dao.DownloadDao;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Stores DownloadInfo rows in one SQLite table keyed by the task's uuid; the file name, which
 * changes when a download completes, is kept in the file name column. Each method catches and
 * logs its own exceptions, so callers get -1, null or 0 instead of a throw.
 */
public class SQLiteDownloadDao implements DownloadDao {

    /**
     * Every caught exception is logged here under a short tag. The tags differ from the method
     * names: both deletes log as remove, and countUnfinished logs as getUnFinishedTaskSize.
     */
    private Logger logger = Logger.getLogger("DownloadServiceDaoImpl");

    /**
     * Must point at a database holding TB_DOWNLOADS with the column names in
     * DownloadDatabaseHelper.Columns, as DownloadDatabaseHelper creates it; every query builds its
     * SQL from those constants.
     */
    public SQLiteOpenHelper dbHelper;

    /**
     * Opens nothing. SQLiteOpenHelper creates or upgrades the database file on the first
     * getReadableDatabase or getWritableDatabase call, so schema errors surface in the first DAO
     * call and are logged there.
     */
    public SQLiteDownloadDao(SQLiteOpenHelper dbHelper) {

       this.dbHelper = dbHelper;

    }

    /**
     * Takes the uuid as key.toString(), so any key whose text is the uuid works. Returns null when
     * no row matches, when key is null (the NullPointerException is caught) or when reading a
     * column fails.
     */
    @Override
    public DownloadInfo findByKey(Object key) {

        DownloadInfo downloadTask = null;
        Cursor cursor = null;

        try{

             // The uuid is bound as a selection argument, so quotes in it need no escaping here,
             // unlike in deleteAll.
             cursor =  dbHelper.getReadableDatabase().rawQuery("select * from " + DownloadDatabaseHelper.TableName.TABLE_NAME + " where " + DownloadDatabaseHelper.Columns.COLUMN_UUID + "=?", new String[]{key.toString()});
            if(cursor != null && cursor.moveToFirst()){
                    // Columns and fields do not share names. The value insert stores from getName
                    // comes back through the constructor, and every other column goes to the
                    // setter paired with the getter insert wrote it from: for example, the
                    // target-filename column holds getUrl and returns through setUrl, and the
                    // progress column holds getAttempts.
                    downloadTask = new DownloadInfo(cursor.getString(cursor.getColumnIndex(DownloadDatabaseHelper.Columns.COLUMN_URL)));
                   downloadTask.setUuid(cursor.getString(cursor.getColumnIndex(DownloadDatabaseHelper.Columns.COLUMN_UUID)));
                   downloadTask.setDirectory(cursor.getString(cursor.getColumnIndex(DownloadDatabaseHelper.Columns.COLUMN_TARGET_FOLDER)));
                   downloadTask.setUrl(cursor.getString(cursor.getColumnIndex(DownloadDatabaseHelper.Columns.COLUMN_TARGET_FILENAME)));
                   downloadTask.setDescription(cursor.getString(cursor.getColumnIndex(DownloadDatabaseHelper.Columns.COLUMN_MIME_TYPE)));
                   downloadTask.setFileName(cursor.getString(cursor.getColumnIndex(DownloadDatabaseHelper.Columns.COLUMN_FILE_NAME)));
                   downloadTask.setTotalSize(cursor.getLong(cursor.getColumnIndex(DownloadDatabaseHelper.Columns.COLUMN_FILE_SIZE)));
                   downloadTask.setDownloadedBytes(cursor.getLong(cursor.getColumnIndex(DownloadDatabaseHelper.Columns.COLUMN_CACHED_SIZE)));
                   downloadTask.setStatus(cursor.getInt(cursor.getColumnIndex(DownloadDatabaseHelper.Columns.COLUMN_STATUS)));
                   downloadTask.setAttempts(cursor.getInt(cursor.getColumnIndex(DownloadDatabaseHelper.Columns.COLUMN_PROGRESS)));
                   downloadTask.setAttemptLimit(cursor.getInt(cursor.getColumnIndex(DownloadDatabaseHelper.Columns.COLUMN_ERROR_CODE)));
                   // Booleans are stored as 1 or 0, and any nonzero value reads back as true.
                   downloadTask.setResumable(cursor.getInt(cursor.getColumnIndex(DownloadDatabaseHelper.Columns.COLUMN_NEED_VERIFY)) != 0);
                    downloadTask.setWifiOnly(cursor.getInt(cursor.getColumnIndex(DownloadDatabaseHelper.Columns.COLUMN_TO_REPLACE)) != 0);
                    downloadTask.setPriority(cursor.getInt(cursor.getColumnIndex(DownloadDatabaseHelper.Columns.COLUMN_HTTP_METHOD)));
                    downloadTask.setMimeType(cursor.getString(cursor.getColumnIndex(DownloadDatabaseHelper.Columns.COLUMN_CONTENT)));

            }

        }catch (Exception e){

            logger.error("findByKey", e);

        } finally {
            // Closing on every path, including a failed read, releases the cursor; the database
            // itself stays open for the next call.
            if (cursor != null) {
                cursor.close();
            }
        }

        return downloadTask;

    }

    /**
     * Returns the new row id. Returns -1 if SQLite rejects the row, for example a second task with
     * the same uuid (the primary key), or if an exception is thrown.
     */
    @Override
    public long insert(DownloadInfo downloadTask) {

        // Stays -1 when getWritableDatabase or a getter throws before the insert is reached.
        long result = -1;
        try{

            SQLiteDatabase db = dbHelper.getWritableDatabase();

            // This getter-to-column list is repeated in update and mirrored by the readers in
            // findByKey and findAll, so a field that is added or moved must change in all four.
            final ContentValues values = new ContentValues();
                values.put(DownloadDatabaseHelper.Columns.COLUMN_URL, downloadTask.getName());
                values.put(DownloadDatabaseHelper.Columns.COLUMN_UUID, downloadTask.getUuid());
                values.put(DownloadDatabaseHelper.Columns.COLUMN_TARGET_FOLDER, downloadTask.getDirectory());
                values.put(DownloadDatabaseHelper.Columns.COLUMN_TARGET_FILENAME, downloadTask.getUrl());
                values.put(DownloadDatabaseHelper.Columns.COLUMN_MIME_TYPE, downloadTask.getDescription());
                values.put(DownloadDatabaseHelper.Columns.COLUMN_FILE_NAME, downloadTask.getFileName());
                values.put(DownloadDatabaseHelper.Columns.COLUMN_FILE_SIZE, downloadTask.getTotalSize());
                values.put(DownloadDatabaseHelper.Columns.COLUMN_CACHED_SIZE, downloadTask.getDownloadedBytes());
                values.put(DownloadDatabaseHelper.Columns.COLUMN_STATUS, downloadTask.getStatus());
                values.put(DownloadDatabaseHelper.Columns.COLUMN_PROGRESS, downloadTask.getAttempts());
                values.put(DownloadDatabaseHelper.Columns.COLUMN_ERROR_CODE, downloadTask.getAttemptLimit());
                values.put(DownloadDatabaseHelper.Columns.COLUMN_NEED_VERIFY, downloadTask.isResumable() ? 1 : 0);
                values.put(DownloadDatabaseHelper.Columns.COLUMN_TO_REPLACE, downloadTask.isWifiOnly() ? 1 : 0);
                values.put(DownloadDatabaseHelper.Columns.COLUMN_HTTP_METHOD, downloadTask.getPriority());
                values.put(DownloadDatabaseHelper.Columns.COLUMN_CONTENT, downloadTask.getMimeType());

             result = db.insert(DownloadDatabaseHelper.TableName.TABLE_NAME, null, values);

        }catch (Exception e){
            logger.error("insert", e);
        }
        return result;
    }

    /**
     * The uuid column is left out of the values, so the key never changes and the row is matched
     * on getUuid. Returns the number of rows changed: 0 when no row has that uuid, -1 on an
     * exception.
     */
    @Override
    public long update(DownloadInfo downloadTask) {

        long result = -1;

        try{

            SQLiteDatabase db = dbHelper.getWritableDatabase();

                final ContentValues values = new ContentValues();
                // Every non-key column is rewritten from the task, so a getter that returns null
                // overwrites the stored value with NULL.
                values.put(DownloadDatabaseHelper.Columns.COLUMN_URL, downloadTask.getName());
                values.put(DownloadDatabaseHelper.Columns.COLUMN_TARGET_FOLDER, downloadTask.getDirectory());
                values.put(DownloadDatabaseHelper.Columns.COLUMN_TARGET_FILENAME, downloadTask.getUrl());
                values.put(DownloadDatabaseHelper.Columns.COLUMN_MIME_TYPE, downloadTask.getDescription());
                values.put(DownloadDatabaseHelper.Columns.COLUMN_FILE_NAME, downloadTask.getFileName());
                values.put(DownloadDatabaseHelper.Columns.COLUMN_FILE_SIZE, downloadTask.getTotalSize());
                values.put(DownloadDatabaseHelper.Columns.COLUMN_CACHED_SIZE, downloadTask.getDownloadedBytes());
                values.put(DownloadDatabaseHelper.Columns.COLUMN_STATUS, downloadTask.getStatus());
                values.put(DownloadDatabaseHelper.Columns.COLUMN_PROGRESS, downloadTask.getAttempts());
                values.put(DownloadDatabaseHelper.Columns.COLUMN_ERROR_CODE, downloadTask.getAttemptLimit());
                values.put(DownloadDatabaseHelper.Columns.COLUMN_NEED_VERIFY, downloadTask.isResumable() ? 1 : 0);
                values.put(DownloadDatabaseHelper.Columns.COLUMN_TO_REPLACE, downloadTask.isWifiOnly() ? 1 : 0);
                values.put(DownloadDatabaseHelper.Columns.COLUMN_HTTP_METHOD, downloadTask.getPriority());
                values.put(DownloadDatabaseHelper.Columns.COLUMN_CONTENT, downloadTask.getMimeType());

            result = db.update(DownloadDatabaseHelper.TableName.TABLE_NAME, values, DownloadDatabaseHelper.Columns.COLUMN_UUID +" = ?", new String[]{downloadTask.getUuid()});

        }catch (Exception e){
            logger.error("update", e);
        }

        return result;
    }

    /**
     * Deletes by the task's uuid, the value held in the uuid column.
     */
    @Override
    public long delete(DownloadInfo downloadTask) {

       // Returns deleteByUuid's result unchanged: the number of rows removed, or -1 on an
       // exception.
       return deleteByUuid(downloadTask.getUuid());
    }

    @Override
    public long deleteAll(List<DownloadInfo> list) {

        // Returns -1 for a null or empty list without touching the database, the same value an
        // exception gives.
        if(list == null || list.isEmpty()){
            return -1;
        }

        // The uuids go into the SQL text as quoted literals, so the whole list is removed by one
        // execSQL call.
        StringBuffer buffer = new StringBuffer();
        buffer.append("delete from ").append(DownloadDatabaseHelper.TableName.TABLE_NAME).append(" where ")
                .append(DownloadDatabaseHelper.Columns.COLUMN_UUID)
                .append(" in(");
        // Example: uuids a and b'c build "delete from TB_DOWNLOADS where CL_UUID
        // in('a','b''c')". A null uuid becomes the text 'null'.
        for (DownloadInfo task: list){

            // single quotes are doubled so the uuid stays inside its literal
            buffer.append("'").append(String.valueOf(task.getUuid()).replace("'", "''")).append("'").append(",");

        }
       // Drops the comma after the last uuid; the list is known to be non-empty here, so there is
       // always one to remove.
       buffer.deleteCharAt(buffer.length() - 1);
        buffer.append(")");


        long result = -1;

        try{
            SQLiteDatabase db = dbHelper.getWritableDatabase();

            db.execSQL(buffer.toString());

            // execSQL reports no row count, so success gives 1 even when no uuid matched; callers
            // learn only whether the statement ran.
            result = 1;

        }catch (Exception e){
            logger.error("remove",e);
        }
        return result;
    }

    @Override
    public long deleteByUuid(String uuid) {

        long result = -1;

        try{
            SQLiteDatabase db = dbHelper.getWritableDatabase();

            // Returns the number of rows removed: 0 when no row has the uuid, and at most 1
            // because uuid is the primary key.
            result = db.delete(DownloadDatabaseHelper.TableName.TABLE_NAME, DownloadDatabaseHelper.Columns.COLUMN_UUID + " = ?",new String[]{uuid});

        }catch (Exception e){
            logger.error("remove", e);
        }
        return result;
    }

    /**
     * Returns an empty list for an empty table and null if the query throws. If a later row fails
     * to read, the rows already built are returned.
     */
    @Override
    public List<DownloadInfo> findAll() {
        List<DownloadInfo> result = null;

        Cursor cursor = null;

        try{
            cursor = dbHelper.getReadableDatabase().rawQuery("select * from " + DownloadDatabaseHelper.TableName.TABLE_NAME, null);
            if(cursor != null) {
                result = new ArrayList<>();
                // A new cursor sits before the first row, so moveToNext visits every row including
                // the first, and ends the loop after the last.
                while (cursor.moveToNext()) {
                    // Uses the same column-to-setter mapping as findByKey.
                    DownloadInfo downloadTask = new DownloadInfo(cursor.getString(cursor.getColumnIndex(DownloadDatabaseHelper.Columns.COLUMN_URL)));
                    downloadTask.setUuid(cursor.getString(cursor.getColumnIndex(DownloadDatabaseHelper.Columns.COLUMN_UUID)));
                    downloadTask.setDirectory(cursor.getString(cursor.getColumnIndex(DownloadDatabaseHelper.Columns.COLUMN_TARGET_FOLDER)));
                    downloadTask.setUrl(cursor.getString(cursor.getColumnIndex(DownloadDatabaseHelper.Columns.COLUMN_TARGET_FILENAME)));
                    downloadTask.setDescription(cursor.getString(cursor.getColumnIndex(DownloadDatabaseHelper.Columns.COLUMN_MIME_TYPE)));
                    downloadTask.setFileName(cursor.getString(cursor.getColumnIndex(DownloadDatabaseHelper.Columns.COLUMN_FILE_NAME)));
                    downloadTask.setTotalSize(cursor.getLong(cursor.getColumnIndex(DownloadDatabaseHelper.Columns.COLUMN_FILE_SIZE)));
                        downloadTask.setDownloadedBytes(cursor.getLong(cursor.getColumnIndex(DownloadDatabaseHelper.Columns.COLUMN_CACHED_SIZE)));
                        downloadTask.setStatus(cursor.getInt(cursor.getColumnIndex(DownloadDatabaseHelper.Columns.COLUMN_STATUS)));
                        downloadTask.setAttempts(cursor.getInt(cursor.getColumnIndex(DownloadDatabaseHelper.Columns.COLUMN_PROGRESS)));
                        downloadTask.setAttemptLimit(cursor.getInt(cursor.getColumnIndex(DownloadDatabaseHelper.Columns.COLUMN_ERROR_CODE)));
                        downloadTask.setResumable(cursor.getInt(cursor.getColumnIndex(DownloadDatabaseHelper.Columns.COLUMN_NEED_VERIFY)) != 0);
                        downloadTask.setWifiOnly(cursor.getInt(cursor.getColumnIndex(DownloadDatabaseHelper.Columns.COLUMN_TO_REPLACE)) != 0);
                        downloadTask.setPriority(cursor.getInt(cursor.getColumnIndex(DownloadDatabaseHelper.Columns.COLUMN_HTTP_METHOD)));
                        downloadTask.setMimeType(cursor.getString(cursor.getColumnIndex(DownloadDatabaseHelper.Columns.COLUMN_CONTENT)));

                    result.add(downloadTask);

                }
            }
        }catch (Exception e){

            logger.error("findAll",e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    @Override
    public int countUnfinished() {
        // Stays 0 on an exception, so a failed query and a table holding only complete tasks
        // return the same value.
        int result = 0;

        Cursor cursor = null;

        try{
            // STATE_COMPLETE is bound as text, and SQLite applies the status column's integer
            // affinity to it, so the comparison is numeric. Rows whose status is NULL are not
            // counted, because NULL != x is never true.
            cursor = dbHelper.getReadableDatabase().rawQuery(
                    "select count(*) from "+ DownloadDatabaseHelper.TableName.TABLE_NAME + " where "+ DownloadDatabaseHelper.Columns.COLUMN_STATUS + " != ?",
                    new String[]{String.valueOf(DownloadInfo.STATE_COMPLETE)});

            if(cursor != null && cursor.moveToFirst()){
                // count(*) is the only result column, so it sits at index 0.
                result = cursor.getInt(0);
            }
        }catch (Exception e){

            logger.error("getUnFinishedTaskSize", e);

        } finally {

            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

}
