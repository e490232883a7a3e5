/*
 * Creates the three tables of download.db when the database is first opened; every statement uses
 * "if not exists", so running them again leaves existing tables as they are.
 */
package ht.sview.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local records database: downloaded/opened models (DownloadDao), uploads (UploadRecordDb)
 * and saved dress sections (SectionLogDb).
 */
public class DownloadDbHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "download.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on databases created with an older
     * version.
     */
    public static final int DATABASE_VERSION = 1;
    public static final String TABLE_MODELS = "downloadmodel";

    /**
     * These column names must match the keys DownloadDao uses in toValues and fromCursor.
     */
    private static final String CREATE_MODELS = "create table if not exists " + TABLE_MODELS
            + "('_id' INTEGER primary key autoincrement, 'uuid' varchar(256), 'shareid' varchar(256),"
            + " 'file_path' varchar(512), 'snap_path' varchar(512), 'file_name' varchar(256),"
            + " 'convert_name' varchar(256), 'file_nickname' varchar(256), 'desc' varchar(768),"
            + " 'date' varchar(256), 'source' varchar(256), 'file_md5' varchar(256),"
            + " 'file_type' varchar(256), 'file_status' INTEGER, 'svp_path' varchar(512))";
    private static final String CREATE_UPLOADS = "create table if not exists uplpads"
            + "('_id' INTEGER primary key autoincrement, 'file_name' varchar(256), 'file_size' varchar(256),"
            + " 'file_snap' varchar(512), 'file_address' varchar(512))";
    private static final String CREATE_SECTIONS = "create table if not exists  DressMeasureLog ('netID' varchar(256) primary key , 'sectionName' varchar(256) NOT NULL, 'sectionCircumference' varchar(256), 'modelname' TEXT NOT NULL, 'sectionWidth' varchar(256), 'sectionLength' varchar(256), 'position' varchar(256))";

    public DownloadDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_MODELS);
        db.execSQL(CREATE_UPLOADS);
        db.execSQL(CREATE_SECTIONS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only runs the create statements again: missing tables are added, but existing tables
        // keep their columns and rows, so a column added to a create statement would not reach an
        // older database.
        onCreate(db);
    }
}
