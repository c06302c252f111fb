/*
 * Database file name and schema version for the SQLite open helper, plus two flag values.
 */
package com.lordavia.videoformatconversion.database2;

public  class DbConstants {
    public static final  String DB_NAME = "videoinfo.db";
    public static final  int  DB_VERSION = 1  ;
    public static final  int DB_FLAG_NONE = 0 ;
    public static final  int DB_FLAG_ONE  = 1;
}
