/*
 * Sets up the greenDAO schema for the two file-transfer tables and hands out sessions over one
 * database. The constructor registers both DAO classes so the base class builds a config for each,
 * and newSession passes those configs to AppDaoSession. createAllTables and dropAllTables run each
 * DAO's table statement in the same order. The open helpers call them when the database is first
 * created or when its stored version differs from SCHEMA_VERSION, and DevOpenHelper handles any
 * version change by dropping and recreating every table, so stored rows are lost.
 */
package ht.sview.db.greendao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 5205): knows all DAOs.
 */
public class AppDaoMaster extends AbstractDaoMaster {
    /**
     * Passed to both the base master and the open helpers; changing it makes the helper run
     * onUpgrade on existing databases, which with DevOpenHelper wipes all stored rows.
     */
    public static final int SCHEMA_VERSION = 5205;

    /** 
     * Creates underlying database table using DAOs.
     */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // With ifNotExists true, tables already present are skipped; onCreate passes false because
        // the database has just been created.
        FileDownloadBeanDao.createTable(db, ifNotExists);
        FileUploadBeanDao.createTable(db, ifNotExists);
    }
    
    /** 
     * Drops underlying database table using DAOs.
     */
    public static void dropAllTables(Database db, boolean ifExists) {
        FileDownloadBeanDao.dropTable(db, ifExists);
        FileUploadBeanDao.dropTable(db, ifExists);
    }
    
    /**
     * Convenience method using a {@link DevOpenHelper}, which drops all tables on upgrade.
     */
    public static ht.sview.db.greendao.AppDaoSession newDevSession(Context context, String name) {
        // getWritableDb opens or creates the named database, running onCreate or onUpgrade first
        // when needed.
        Database db = new DevOpenHelper(context, name).getWritableDb();
        AppDaoMaster daoMaster = new AppDaoMaster(db);
        return daoMaster.newSession();
    }
    
    public AppDaoMaster(SQLiteDatabase db) {
        // Wraps the platform database in greenDAO's Database interface so both constructors share
        // one path.
        this(new StandardDatabase(db));
    }

    public AppDaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Each DAO must be registered here, or AppDaoSession's lookup in daoConfigMap for that
        // class finds no config.
        registerDaoClass(FileDownloadBeanDao.class);
        registerDaoClass(FileUploadBeanDao.class);
    }

    public ht.sview.db.greendao.AppDaoSession newSession() {
        // Session scope keeps one entity object per key within the session, so repeated loads of
        // the same row return the same instance.
        return new ht.sview.db.greendao.AppDaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public ht.sview.db.greendao.AppDaoSession newSession(IdentityScopeType type) {
        return new ht.sview.db.greendao.AppDaoSession(db, type, daoConfigMap);
    }
    
    /**
     * Calls {@link #createAllTables(Database, boolean)} in {@link #onCreate(Database)}
     */
    public static abstract class SchemaOpenHelper extends DatabaseOpenHelper {
        public SchemaOpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public SchemaOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            createAllTables(db, false);
        }
    }
    
    /** Drops all tables on upgrade. */
    public static class DevOpenHelper extends SchemaOpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // ifExists true avoids errors for tables the older schema lacked; onCreate then
            // recreates both tables empty.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

}
