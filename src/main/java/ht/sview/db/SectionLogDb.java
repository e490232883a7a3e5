/*
 * Saves, lists, updates and deletes body-measurement section rows in the DressMeasureLog table
 * through a DownloadDbHelper. Each method opens the database, runs one statement and closes it
 * again, so no connection stays open between calls. Rows are grouped by model name for reading,
 * and single rows are identified by netID for update and delete.
 */
package ht.sview.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import ht.svbase.util.UIHelper;
import ht.sview.R;
import ht.sview.SApplication;
import ht.sview.bean.SectionSaveInfoListItem;

import java.util.ArrayList;

/**
 * 服装测量模块数据库
 */


public class SectionLogDb {
    /**
     * One helper per SectionLogDb instance. Every method gets a fresh database handle from it.
     */
    private DownloadDbHelper dbHelper;

    public SectionLogDb(Context context) {
        dbHelper = new DownloadDbHelper(context);
    }

    // 保存截面信息
    public void saveSection(SectionSaveInfoListItem sectionInfo) {
        // The database is opened even when sectionInfo is null and is closed again without writing
        // anything, so a null argument does nothing.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (sectionInfo != null) {
            ContentValues values = new ContentValues();
            values.put("modelname", sectionInfo.getModelName());
            values.put("netID", sectionInfo.getId());
            values.put("sectionName", sectionInfo.getSectionName());
            values.put("sectionCircumference", sectionInfo.getSectionCircumference());
            values.put("sectionWidth", sectionInfo.getSectionWidth());
            values.put("sectionLength", sectionInfo.getSectionLength());
            values.put("position", sectionInfo.getPosition());
            // SQLiteDatabase.insert returns -1 on failure instead of throwing, and the result is
            // not checked here.
            db.insert("DressMeasureLog", null, values);
        }
        db.close();
    }

    //删除单个截面信息
    public void deleteSection(SectionSaveInfoListItem sectionInfo) {
        // sectionInfo must not be null. Its netID decides which rows the delete removes.
        String netID = sectionInfo.getId();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete("DressMeasureLog", "netID=?", new String[]{netID});
        db.close();
        // Shows the localized delete-success message through the application context once the
        // delete has run.
        UIHelper.showMacroMessage(SApplication.getAppContext(), SApplication.getAppContext().getString(R.string.myfile_delete_success));
    }

    /**
     * 此方法根据modelName来获取其截面信息
     */
    public ArrayList<SectionSaveInfoListItem> getSectionsByModel(String modelName) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Selects every column of the rows whose modelname equals the argument. An unknown model
        // gives an empty list.
        Cursor cursor = db.query("DressMeasureLog", null, " modelname=?", new String[]{
                modelName
        }, null, null, null);
        ArrayList<SectionSaveInfoListItem> sections = new ArrayList<SectionSaveInfoListItem>();
        while (cursor.moveToNext()) {
            // Columns are looked up by name, so their order in the table does not matter. The
            // constructor arguments must stay in this order: model name, netID, name,
            // circumference, width, length, position.
            SectionSaveInfoListItem item = new SectionSaveInfoListItem(
                    cursor.getString(cursor.getColumnIndex("modelname")),
                    cursor.getString(cursor.getColumnIndex("netID")),
                    cursor.getString(cursor.getColumnIndex("sectionName")),
                    cursor.getString(cursor.getColumnIndex("sectionCircumference")),
                    cursor.getString(cursor.getColumnIndex("sectionWidth")),
                    cursor.getString(cursor.getColumnIndex("sectionLength")),
                    cursor.getString(cursor.getColumnIndex("position")));
            sections.add(item);
        }

        // The cursor is closed before the database that backs it.
        cursor.close();
        db.close();
        return sections;
    }

    /**
     * 根据netID更新截面信息
     */
    public void updateSection(SectionSaveInfoListItem sectionInfo) {
        // Rewrites only the five measurement fields of the row matched by netID. modelname and
        // netID themselves are never changed here.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("sectionName", sectionInfo.getSectionName());
        values.put("sectionCircumference", sectionInfo.getSectionCircumference());
        values.put("sectionWidth", sectionInfo.getSectionWidth());
        values.put("sectionLength", sectionInfo.getSectionLength());
        values.put("position", sectionInfo.getPosition());
        db.update("DressMeasureLog", values, " netID=?", new String[]{
                sectionInfo.getId()
        });
        db.close();
    }
}
