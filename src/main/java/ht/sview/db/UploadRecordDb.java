/*
 * Records uploaded files in the "uplpads" table through a DownloadDbHelper. Each method opens the
 * database, runs a single insert, delete or query, and closes it before returning. existsRecord
 * lets callers skip a file whose name is already recorded.
 */
package ht.sview.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import ht.sview.bean.UpLoadRecordBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 上传数据库工具类
 */

public class UploadRecordDb {

    private DownloadDbHelper dbHelper;

    public UploadRecordDb(Context context) {
        dbHelper = new DownloadDbHelper(context);
    }

    public void insertRecord(UpLoadRecordBean record) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        // No _id is put into the values, so the row's key comes from the table itself.
        values.put("file_name", record.file_name);
        values.put("file_size", record.file_size);
        values.put("file_snap", record.file_snap);
        values.put("file_address", record.file_address);
        db.insert("uplpads", null, values);
        db.close();
    }

    public void deleteRecord(String uid) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // uid is the _id value as text. An id with no matching row deletes nothing.
        db.delete("uplpads", "_id=?", new String[]{uid});
        db.close();
    }

    public boolean existsRecord(String file_name) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // 根据文件名称去重
        Cursor cursor = db.query("uplpads", null, "file_name=?", new String[]{file_name}, null, null, null);

        // True as soon as at least one row carries this file name.
        boolean hasDone = cursor.moveToNext();
        cursor.close();
        db.close();
        return hasDone;
    }

    public List<UpLoadRecordBean> getAllRecords() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query("uplpads", null, null, null, null, null, null);
        List<UpLoadRecordBean> uploadingFiles = new ArrayList<>();
        while (cursor.moveToNext()) {
            UpLoadRecordBean record = new UpLoadRecordBean();
            // Columns are read by position, so this depends on the table order _id, file_name,
            // file_size, file_snap, file_address.
            record.id = String.valueOf(cursor.getString(0));
            record.file_name = cursor.getString(1);
            record.file_size = cursor.getString(2);
            record.file_snap = cursor.getString(3);
            record.file_address = cursor.getString(4);
            uploadingFiles.add(record);
        }
        cursor.close();
        db.close();
        return uploadingFiles;

    }

}
