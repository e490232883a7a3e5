/*
 * greenDAO data-access class that maps FileDownloadBean objects to the 17-column
 * FILE_DOWNLOAD_BEAN table. The Properties ordinals, the column order in createTable, the bind
 * indexes in bindValues and the cursor offsets in readEntity all follow the same numbering. Each
 * property's ordinal N is read from cursor offset + N and bound at parameter N + 1. The _id column
 * is the key: it is left NULL on insert so SQLite assigns it, then copied back into the entity by
 * updateKeyAfterInsert. Both bindValues overloads write identical values, one for greenDAO's
 * Database wrapper and one for Android's SQLiteStatement.
 */
package ht.sview.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import ht.sview.bean.FileDownloadBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "FILE_DOWNLOAD_BEAN".
 */
public class FileDownloadBeanDao extends AbstractDao<FileDownloadBean, Long> {

    /**
     * Name used in the table SQL and for all queries this DAO builds.
     */
    public static final String TABLENAME = "FILE_DOWNLOAD_BEAN";

    /**
     * Properties of entity FileDownloadBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column ordinal; true marks the primary key, stored in the
         * column "_id".
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property url = new Property(1, String.class, "url", false, "URL");
        public final static Property urlParams = new Property(2, String.class, "urlParams", false, "URL_PARAMS");
        /**
         * Primitive long, so the column is NOT NULL and is read without a null check. The same
         * holds for endPosition and downloadStatus.
         */
        public final static Property startPosition = new Property(3, long.class, "start_position", false, "START_POSITION");
        public final static Property endPosition = new Property(4, long.class, "end_position", false, "END_POSITION");
        public final static Property startTime = new Property(5, String.class, "start_time", false, "START_TIME");
        public final static Property endTime = new Property(6, String.class, "end_time", false, "END_TIME");
        public final static Property fileSize = new Property(7, String.class, "file_size", false, "FILE_SIZE");
        public final static Property fileMd5 = new Property(8, String.class, "file_md5", false, "FILE_MD5");
        /**
         * Used by FileTransferDbManager.findDownloadByTag. The schema gives it no unique
         * constraint.
         */
        public final static Property fileTag = new Property(9, String.class, "file_tag", false, "FILE_TAG");
        public final static Property downloadStatus = new Property(10, int.class, "download_status", false, "DOWNLOAD_STATUS");
        public final static Property fileName = new Property(11, String.class, "file_name", false, "FILE_NAME");
        public final static Property fileNickName = new Property(12, String.class, "file_nick_name", false, "FILE_NICK_NAME");
        public final static Property fileParentFolder = new Property(13, String.class, "file_parent_folder", false, "FILE_PARENT_FOLDER");
        public final static Property fileSnap = new Property(14, String.class, "file_snap", false, "FILE_SNAP");
        public final static Property fileAddress = new Property(15, String.class, "file_address", false, "FILE_ADDRESS");
        public final static Property source = new Property(16, String.class, "source", false, "SOURCE");
    }


    public FileDownloadBeanDao(DaoConfig config) {
        super(config);
    }

    /**
     * Used when the DAO belongs to an AppDaoSession, so session-level operations can reach it.
     */
    public FileDownloadBeanDao(DaoConfig config, AppDaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // For example, true gives CREATE TABLE IF NOT EXISTS "FILE_DOWNLOAD_BEAN" (...), which
        // does nothing when the table already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The column order here must match the Properties ordinals, because reads and binds go by
        // position.
        db.execSQL("CREATE TABLE " + constraint + "\"FILE_DOWNLOAD_BEAN\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"URL\" TEXT," + // 1: url
                "\"URL_PARAMS\" TEXT," + // 2: urlParams
                "\"START_POSITION\" INTEGER NOT NULL ," + // 3: start_position
                "\"END_POSITION\" INTEGER NOT NULL ," + // 4: end_position
                "\"START_TIME\" TEXT," + // 5: start_time
                "\"END_TIME\" TEXT," + // 6: end_time
                "\"FILE_SIZE\" TEXT," + // 7: file_size
                "\"FILE_MD5\" TEXT," + // 8: file_md5
                "\"FILE_TAG\" TEXT," + // 9: file_tag
                "\"DOWNLOAD_STATUS\" INTEGER NOT NULL ," + // 10: download_status
                "\"FILE_NAME\" TEXT," + // 11: file_name
                "\"FILE_NICK_NAME\" TEXT," + // 12: file_nick_name
                "\"FILE_PARENT_FOLDER\" TEXT," + // 13: file_parent_folder
                "\"FILE_SNAP\" TEXT," + // 14: file_snap
                "\"FILE_ADDRESS\" TEXT," + // 15: file_address
                "\"SOURCE\" TEXT);"); // 16: source
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // For example, true gives DROP TABLE IF EXISTS "FILE_DOWNLOAD_BEAN", which does not fail
        // on a missing table.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FILE_DOWNLOAD_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, FileDownloadBean entity) {
        // Bindings are cleared first because the compiled statement is reused for each entity. A
        // skipped null field then binds as NULL instead of keeping the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves parameter 1 NULL, so SQLite assigns a new rowid to the INTEGER PRIMARY
        // KEY column on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(2, url);
        }

        String urlParams = entity.getUrlParams();
        if (urlParams != null) {
            stmt.bindString(3, urlParams);
        }
        // Primitive fields cannot be null and are always bound, matching their NOT NULL columns.
        stmt.bindLong(4, entity.getStart_position());
        stmt.bindLong(5, entity.getEnd_position());

        String start_time = entity.getStart_time();
        if (start_time != null) {
            stmt.bindString(6, start_time);
        }

        String end_time = entity.getEnd_time();
        if (end_time != null) {
            stmt.bindString(7, end_time);
        }

        String file_size = entity.getFile_size();
        if (file_size != null) {
            stmt.bindString(8, file_size);
        }

        String file_md5 = entity.getFile_md5();
        if (file_md5 != null) {
            stmt.bindString(9, file_md5);
        }

        String file_tag = entity.getFile_tag();
        if (file_tag != null) {
            // Ordinal 9 plus one gives bind index 10.
            stmt.bindString(10, file_tag);
        }
        // Ordinal 10, bound at index 11.
        stmt.bindLong(11, entity.getDownload_status());

        String file_name = entity.getFile_name();
        if (file_name != null) {
            stmt.bindString(12, file_name);
        }

        String file_nick_name = entity.getFile_nick_name();
        if (file_nick_name != null) {
            stmt.bindString(13, file_nick_name);
        }

        String file_parent_folder = entity.getFile_parent_folder();
        if (file_parent_folder != null) {
            stmt.bindString(14, file_parent_folder);
        }

        String file_snap = entity.getFile_snap();
        if (file_snap != null) {
            stmt.bindString(15, file_snap);
        }

        String file_address = entity.getFile_address();
        if (file_address != null) {
            stmt.bindString(16, file_address);
        }

        String source = entity.getSource();
        if (source != null) {
            // The last column, ordinal 16, is bound at index 17.
            stmt.bindString(17, source);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, FileDownloadBean entity) {
        // Same binding sequence as the DatabaseStatement overload. Both must change together when
        // a column is added.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(2, url);
        }

        String urlParams = entity.getUrlParams();
        if (urlParams != null) {
            stmt.bindString(3, urlParams);
        }
        stmt.bindLong(4, entity.getStart_position());
        stmt.bindLong(5, entity.getEnd_position());

        String start_time = entity.getStart_time();
        if (start_time != null) {
            stmt.bindString(6, start_time);
        }

        String end_time = entity.getEnd_time();
        if (end_time != null) {
            stmt.bindString(7, end_time);
        }

        String file_size = entity.getFile_size();
        if (file_size != null) {
            stmt.bindString(8, file_size);
        }

        String file_md5 = entity.getFile_md5();
        if (file_md5 != null) {
            stmt.bindString(9, file_md5);
        }

        String file_tag = entity.getFile_tag();
        if (file_tag != null) {
            stmt.bindString(10, file_tag);
        }
        stmt.bindLong(11, entity.getDownload_status());

        String file_name = entity.getFile_name();
        if (file_name != null) {
            stmt.bindString(12, file_name);
        }

        String file_nick_name = entity.getFile_nick_name();
        if (file_nick_name != null) {
            stmt.bindString(13, file_nick_name);
        }

        String file_parent_folder = entity.getFile_parent_folder();
        if (file_parent_folder != null) {
            stmt.bindString(14, file_parent_folder);
        }

        String file_snap = entity.getFile_snap();
        if (file_snap != null) {
            stmt.bindString(15, file_snap);
        }

        String file_address = entity.getFile_address();
        if (file_address != null) {
            stmt.bindString(16, file_address);
        }

        String source = entity.getSource();
        if (source != null) {
            stmt.bindString(17, source);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits at offset + 0. A NULL key reads as null instead of 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public FileDownloadBean readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor, so it can be read from rows
        // that also carry other columns before it. Nullable columns are null-checked; primitive
        // ones are read directly.
        FileDownloadBean entity = new FileDownloadBean( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // url
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // urlParams
                cursor.getLong(offset + 3), // start_position
                cursor.getLong(offset + 4), // end_position
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // start_time
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // end_time
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // file_size
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // file_md5
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // file_tag
                cursor.getInt(offset + 10), // download_status
                cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // file_name
                cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // file_nick_name
                cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // file_parent_folder
                cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // file_snap
                cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // file_address
                cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16) // source
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, FileDownloadBean entity, int offset) {
        // Overwrites every field of an existing entity from the cursor, using the same offsets as
        // the constructor-based readEntity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUrl(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUrlParams(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setStart_position(cursor.getLong(offset + 3));
        entity.setEnd_position(cursor.getLong(offset + 4));
        entity.setStart_time(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setEnd_time(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setFile_size(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setFile_md5(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setFile_tag(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setDownload_status(cursor.getInt(offset + 10));
        entity.setFile_name(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setFile_nick_name(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setFile_parent_folder(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setFile_snap(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setFile_address(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setSource(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
    }

    @Override
    protected final Long updateKeyAfterInsert(FileDownloadBean entity, long rowId) {
        // Writes the rowid returned by the insert back into the entity, so later update and delete
        // calls find the new row by its key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(FileDownloadBean entity) {
        // A null entity gives a null key instead of throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(FileDownloadBean entity) {
        // False for an entity whose id has not been set by a caller or by updateKeyAfterInsert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true allows greenDAO to update and refresh entities of this type.
        return true;
    }
}
