/*
 * Maps FileUploadBean objects to rows of FILE_UPLOAD_BEAN for the greenDAO AbstractDao base class,
 * which calls these methods when it inserts, loads and updates entities. Properties gives each
 * field's column ordinal and name. bindValues writes the fields into statement parameters in that
 * order, readEntity reads them back from cursor columns at the same offsets, and
 * updateKeyAfterInsert copies the generated row id into the entity.
 */
package ht.sview.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import ht.sview.bean.FileUploadBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "FILE_UPLOAD_BEAN".
 */
public class FileUploadBeanDao extends AbstractDao<FileUploadBean, Long> {

    public static final String TABLENAME = "FILE_UPLOAD_BEAN";

    /**
     * Properties of entity FileUploadBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 9 follow the column order in createTable and the read offsets in
         * readEntity; id is the primary key and maps to _id.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property url = new Property(1, String.class, "url", false, "URL");
        public final static Property fileTag = new Property(2, String.class, "file_tag", false, "FILE_TAG");
        public final static Property fileMd5 = new Property(3, String.class, "file_md5", false, "FILE_MD5");
        public final static Property fileName = new Property(4, String.class, "file_name", false, "FILE_NAME");
        public final static Property fileNickName = new Property(5, String.class, "file_nick_name", false, "FILE_NICK_NAME");
        public final static Property filePath = new Property(6, String.class, "file_path", false, "FILE_PATH");
        public final static Property fileSize = new Property(7, String.class, "file_size", false, "FILE_SIZE");
        public final static Property startTime = new Property(8, String.class, "start_time", false, "START_TIME");
        /**
         * Typed int, not Integer, so the column is NOT NULL and is always bound.
         */
        public final static Property status = new Property(9, int.class, "upload_status", false, "UPLOAD_STATUS");
    }


    public FileUploadBeanDao(DaoConfig config) {
        super(config);
    }

    public FileUploadBeanDao(DaoConfig config, AppDaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS and does nothing
        // when the table already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"FILE_UPLOAD_BEAN\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"URL\" TEXT," + // 1: url
                "\"FILE_TAG\" TEXT," + // 2: file_tag
                "\"FILE_MD5\" TEXT," + // 3: file_md5
                "\"FILE_NAME\" TEXT," + // 4: file_name
                "\"FILE_NICK_NAME\" TEXT," + // 5: file_nick_name
                "\"FILE_PATH\" TEXT," + // 6: file_path
                "\"FILE_SIZE\" TEXT," + // 7: file_size
                "\"START_TIME\" TEXT," + // 8: start_time
                "\"UPLOAD_STATUS\" INTEGER NOT NULL );"); // 9: upload_status
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FILE_UPLOAD_BEAN\"";
        db.execSQL(sql);
    }

    /**
     * The order must match properties 1 to 8, because bindValues binds element i to parameter i +
     * 2.
     */
    private static String[] textValues(FileUploadBean entity) {
        return new String[]{entity.url, entity.file_tag, entity.file_md5, entity.file_name,
                entity.file_nick_name, entity.file_path, entity.file_size, entity.start_time};
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, FileUploadBean entity) {
        // Bindings are cleared first so a null field binds as NULL instead of keeping the previous
        // entity's value on a reused statement. A null id leaves parameter 1 NULL, so
        // AUTOINCREMENT picks the id.
        stmt.clearBindings();
        if (entity.id != null) {
            stmt.bindLong(1, entity.id);
        }
        String[] values = textValues(entity);
        for (int i = 0; i < values.length; i++) {
            if (values[i] != null) {
                stmt.bindString(i + 2, values[i]);
            }
        }
        // Parameter 10 is the status, after the eight text parameters 2 to 9.
        stmt.bindLong(10, entity.upload_status);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, FileUploadBean entity) {
        stmt.clearBindings();
        if (entity.id != null) {
            stmt.bindLong(1, entity.id);
        }
        String[] values = textValues(entity);
        for (int i = 0; i < values.length; i++) {
            if (values[i] != null) {
                stmt.bindString(i + 2, values[i]);
            }
        }
        stmt.bindLong(10, entity.upload_status);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    private static String readString(Cursor cursor, int index) {
        return cursor.isNull(index) ? null : cursor.getString(index);
    }

    @Override
    public FileUploadBean readEntity(Cursor cursor, int offset) {
        FileUploadBean entity = new FileUploadBean();
        readEntity(cursor, entity, offset);
        return entity;
    }

    /**
     * offset is the cursor index of the id column, so these columns can start later in a wider
     * row; each field is read at offset plus its property ordinal, and a null text column gives
     * null.
     */
    @Override
    public void readEntity(Cursor cursor, FileUploadBean entity, int offset) {
        entity.id = cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
        entity.url = readString(cursor, offset + 1);
        entity.file_tag = readString(cursor, offset + 2);
        entity.file_md5 = readString(cursor, offset + 3);
        entity.file_name = readString(cursor, offset + 4);
        entity.file_nick_name = readString(cursor, offset + 5);
        entity.file_path = readString(cursor, offset + 6);
        entity.file_size = readString(cursor, offset + 7);
        entity.start_time = readString(cursor, offset + 8);
        entity.upload_status = cursor.getInt(offset + 9);
    }

    @Override
    protected final Long updateKeyAfterInsert(FileUploadBean entity, long rowId) {
        // Stores the generated row id in the entity, so getKey returns it after the insert.
        entity.id = rowId;
        return rowId;
    }

    @Override
    public Long getKey(FileUploadBean entity) {
        if (entity != null) {
            return entity.id;
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(FileUploadBean entity) {
        // Expects a non-null entity, unlike getKey.
        return entity.id != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
