/*
 * Reads and writes rows of the video_info table through the helper's SQLite database. It maps
 * VideoInfo fields to the loadurl, VideoDuration and formattime columns and reads _id back. Each
 * method asks the helper for a database again and stores it in the shared field, so no call relies
 * on an earlier one.
 */
package com.lordavia.videoformatconversion.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lordavia.videoformatconversion.database2.VideoInfoDbHelper;

import java.util.ArrayList;
import java.util.List;

//作用:根据数据库Database产生的Helper,来实现对数据的增删查
public class VideoInfoDao {

    private VideoInfoDbHelper helper;
    private SQLiteDatabase database;

    public VideoInfoDao(VideoInfoDbHelper helper) {
        this.helper = helper;
    }

    //插入
    public void insert(VideoInfo videoInfo){
        //获取可写数据库 WritableDatabase
        database = helper.getWritableDatabase();
        //内容的包装
        ContentValues values = new ContentValues();
        // The return value of the insert below, the new row id or -1 on failure, is not checked.
        values.put("loadurl",videoInfo.getFilePath());
        values.put("VideoDuration",videoInfo.getDuration());
        values.put("formattime",videoInfo.getFormatTime());

        //参数1:表名 参数2:默认null 参数3:数据
        database.insert("video_info",null, values);
        Log.d("test","插入了数据到sqlite");
    }
    //查询
    public List<VideoInfo> getAll() {
        List<VideoInfo> videoInfos = new ArrayList<>();
        database = helper.getReadableDatabase();
        Cursor cursor = null;
        try {
            // Rows with the largest _id come first.
            cursor = database.rawQuery("Select * from video_info order by _id desc",null);
            while (cursor.moveToNext()){
                // Any exception ends the loop, for example a getter failing on a column index of
                // -1, and the rows read so far are returned.
                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                String filepath = cursor.getString(cursor.getColumnIndex("loadurl"));
                String time = cursor.getString(cursor.getColumnIndex("formattime"));
                String duration = cursor.getString(cursor.getColumnIndex("VideoDuration"));
                VideoInfo item = new VideoInfo(id,filepath,time,duration);
                videoInfos.add(item);
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return videoInfos;
    }

    //删除
    public void deleteById(int id){
        //数据库写入数据
        database = helper.getWritableDatabase();
        //参数1:表名 参数2:"_id=?"删除条件
        database.delete("video_info","_id=?", new String[]{id + ""});
    }

    //根据url删除,同时删除多条重复
    public void deleteByUrl(String url){
        database = helper.getWritableDatabase();
        // Exact match on the path string; every row holding that path is removed.
        database.delete("video_info","loadurl=?", new String[]{url});
    }

    //清空
    public void deleteAll(){
        database = helper.getWritableDatabase();
        // Matches every row whose _id is above 0, with 0 bound as the text "0"; a row with _id 0
        // or below would stay.
        database.delete("video_info","_id>?",new String[]{0+""});
    }
}
