/*
 * Reads and writes model records in the SQLite table named by DownloadDbHelper.TABLE_MODELS,
 * mapping each row to a DownLoadModelBean through toValues and fromCursor. Lookups by one column
 * go through latest, which takes the newest matching row; listing, counting and deleting use fixed
 * WHERE clauses with bound arguments. Writes and queries run under the instance lock, and
 * getInstance hands out one shared instance, though the constructor is also public.
 */
package ht.sview.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import ht.sview.bean.DownLoadModelBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The records of the models on this device (samples, downloads, opened files), one row per file
 * path, in {@link DownloadDbHelper#TABLE_MODELS}.
 */
public class DownloadDao {
    private static final String TABLE = DownloadDbHelper.TABLE_MODELS;
    private static DownloadDao instance;

    private final DownloadDbHelper dbHelper;

    public DownloadDao(Context context) {
        // The helper keeps the application context, so a DAO created from an Activity does not
        // hold on to that Activity.
        dbHelper = new DownloadDbHelper(context.getApplicationContext());
    }

    public static synchronized DownloadDao getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadDao(context);
        }
        return instance;
    }

    /** Stores the record; an earlier record of the same file path is replaced. */
    public synchronized void insert(DownLoadModelBean bean) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = toValues(bean);
        // With a null path nothing is deleted, and the new row is simply added.
        if (bean.file_path != null) {
            db.delete(TABLE, "file_path=?", new String[]{bean.file_path});
        }
        // The new row id is written back into the bean so updatePaths and updateNickname can find
        // the row; SQLiteDatabase.insert returns -1 on failure, and that value is stored as is.
        bean._id = (int) db.insert(TABLE, null, values);
    }

    /**
     * Matches by _id only, so the bean must carry the id set by insert or read by fromCursor; if
     * no row has that id, nothing changes.
     */
    public synchronized void updatePaths(DownLoadModelBean bean) {
        ContentValues values = new ContentValues();
        values.put("file_path", bean.file_path);
        values.put("svp_path", bean.svp_path);
        dbHelper.getWritableDatabase().update(TABLE, values, "_id=?", new String[]{String.valueOf(bean._id)});
    }

    /**
     * Follows the same _id rule as updatePaths; only the nickname column is written.
     */
    public synchronized void updateNickname(DownLoadModelBean bean) {
        ContentValues values = new ContentValues();
        values.put("file_nickname", bean.file_nickname);
        dbHelper.getWritableDatabase().update(TABLE, values, "_id=?", new String[]{String.valueOf(bean._id)});
    }

    public DownLoadModelBean getByFilePath(String filePath) {
        return latest("file_path=?", filePath);
    }

    public DownLoadModelBean getByMd5(String md5) {
        return latest("file_md5=?", md5);
    }

    public DownLoadModelBean getBySvpPath(String svpPath) {
        return latest("svp_path=?", svpPath);
    }

    public DownLoadModelBean getByUuid(String uuid) {
        return latest("uuid=?", uuid);
    }

    /** The record of the file path, else the one of the uuid. */
    public DownLoadModelBean findByFilePathOrUuid(String filePath, String uuid) {
        // A null path goes straight to the uuid lookup; if both are null, the result is null.
        DownLoadModelBean bean = filePath == null ? null : getByFilePath(filePath);
        if (bean == null && uuid != null) {
            bean = getByUuid(uuid);
        }
        return bean;
    }

    public List<DownLoadModelBean> getBySource(String source) {
        return list("source=?", new String[]{source});
    }

    public List<DownLoadModelBean> getAllNonSample() {
        // The explicit "is null" keeps rows that have no source, because in SQL NULL <> value is
        // not true.
        return list("source is null or source<>?", new String[]{DownLoadModelBean.resourceSample});
    }

    /** Records whose nickname or file name contains the keyword. */
    public List<DownLoadModelBean> search(String keyword) {
        // The keyword is wrapped in %, so any % or _ inside it also acts as a wildcard; an empty
        // keyword matches every row whose nickname or file name is not null.
        String like = "%" + keyword + "%";
        return list("file_nickname like ? or file_name like ?", new String[]{like, like});
    }

    public int countSamples() {
        return count("source=?", new String[]{DownLoadModelBean.resourceSample});
    }

    public int countNonSamples() {
        return count("source is null or source<>?", new String[]{DownLoadModelBean.resourceSample});
    }

    public synchronized void deleteByUuid(String uuid) {
        dbHelper.getWritableDatabase().delete(TABLE, "uuid=?", new String[]{uuid});
    }

    public synchronized void deleteByFilePath(String filePath) {
        dbHelper.getWritableDatabase().delete(TABLE, "file_path=?", new String[]{filePath});
    }

    public synchronized void deleteSamples() {
        dbHelper.getWritableDatabase().delete(TABLE, "source=?", new String[]{DownLoadModelBean.resourceSample});
    }

    /**
     * A null argument returns null without querying. Rows come back in _id order and the last one
     * is taken, so with matches at _id 3 and 7 the record with _id 7 is returned.
     */
    private DownLoadModelBean latest(String selection, String arg) {
        if (arg == null) {
            return null;
        }
        List<DownLoadModelBean> beans = list(selection, new String[]{arg});
        return beans.isEmpty() ? null : beans.get(beans.size() - 1);
    }

    private synchronized List<DownLoadModelBean> list(String selection, String[] args) {
        List<DownLoadModelBean> beans = new ArrayList<DownLoadModelBean>();
        // Null columns selects every column, and fromCursor reads them by name; the cursor is
        // closed even if reading a row throws.
        Cursor cursor = dbHelper.getReadableDatabase().query(TABLE, null, selection, args, null, null, "_id");
        try {
            while (cursor.moveToNext()) {
                beans.add(fromCursor(cursor));
            }
        } finally {
            cursor.close();
        }
        return beans;
    }

    private synchronized int count(String selection, String[] args) {
        Cursor cursor = dbHelper.getReadableDatabase().query(TABLE, new String[]{"count(*)"}, selection, args, null, null, null);
        try {
            // count(*) without grouping yields one row; the 0 fallback covers only an empty
            // cursor.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * _id is left out so SQLite assigns it on insert.
     */
    private static ContentValues toValues(DownLoadModelBean bean) {
        ContentValues values = new ContentValues();
        values.put("uuid", bean.uuid);
        values.put("shareid", bean.shareid);
        values.put("file_path", bean.file_path);
        values.put("snap_path", bean.snap_path);
        values.put("file_name", bean.file_name);
        values.put("convert_name", bean.convert_name);
        values.put("file_nickname", bean.file_nickname);
        values.put("desc", bean.desc);
        values.put("date", bean.date);
        values.put("source", bean.source);
        values.put("file_md5", bean.file_md5);
        values.put("file_type", bean.file_type);
        values.put("file_status", bean.file_status);
        values.put("svp_path", bean.svp_path);
        return values;
    }

    private static DownLoadModelBean fromCursor(Cursor c) {
        DownLoadModelBean bean = new DownLoadModelBean();
        bean._id = c.getInt(c.getColumnIndex("_id"));
        bean.uuid = c.getString(c.getColumnIndex("uuid"));
        bean.shareid = c.getString(c.getColumnIndex("shareid"));
        bean.file_path = c.getString(c.getColumnIndex("file_path"));
        bean.snap_path = c.getString(c.getColumnIndex("snap_path"));
        bean.file_name = c.getString(c.getColumnIndex("file_name"));
        bean.convert_name = c.getString(c.getColumnIndex("convert_name"));
        bean.file_nickname = c.getString(c.getColumnIndex("file_nickname"));
        bean.desc = c.getString(c.getColumnIndex("desc"));
        bean.date = c.getString(c.getColumnIndex("date"));
        bean.source = c.getString(c.getColumnIndex("source"));
        bean.file_md5 = c.getString(c.getColumnIndex("file_md5"));
        bean.file_type = c.getString(c.getColumnIndex("file_type"));
        bean.file_status = c.getInt(c.getColumnIndex("file_status"));
        bean.svp_path = c.getString(c.getColumnIndex("svp_path"));
        return bean;
    }
}
