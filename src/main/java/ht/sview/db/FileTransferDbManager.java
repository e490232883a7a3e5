/*
 * Keeps upload and download records in a SQLite database through one shared greenDAO session.
 * getInstance hands out a single lazily built manager. Every data method goes through
 * getDaoSession, which opens the writable database on first use and then reuses the same session.
 * Upload rows are looked up by id or status, and download rows by id or file tag. The two exists
 * checks load the whole table and compare file tags in memory instead of filtering in SQL.
 */
package ht.sview.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import ht.sview.bean.FileDownloadBean;
import ht.sview.bean.FileUploadBean;
import ht.sview.db.greendao.AppDaoMaster;
import ht.sview.db.greendao.AppDaoSession;
import ht.sview.db.greendao.FileDownloadBeanDao;
import ht.sview.db.greendao.FileUploadBeanDao;

import java.util.List;

/**
 * 数据库管理类
 */
public class FileTransferDbManager {

    /**
     * Name of the database file that DevOpenHelper creates or opens.
     */
    private static final String DATABASE_NAME = "asviewdb";
    /**
     * Built in the constructor; getDatabase builds it again only if it is null.
     */
    private AppDaoMaster.DevOpenHelper dbHelper;
    /**
     * Stays null until the first getDaoSession call, then holds one session for the life of this
     * manager.
     */
    private AppDaoSession daoSession = null;
    private static FileTransferDbManager instance = null;

    private Context appContext = null;
    private Context context = null;
    private static FileTransferDbManager fallbackInstance = null;

    public FileTransferDbManager(Context context) {
        // Only the application context is kept, so the helper does not hold on to a shorter-lived
        // context passed in by a caller.
        this.appContext = context.getApplicationContext();
        this.dbHelper = new AppDaoMaster.DevOpenHelper(appContext, DATABASE_NAME, null);
    }

    /**
     * Only the first call uses its context. Later calls ignore the argument and return the same
     * manager.
     */
    public static FileTransferDbManager getInstance(Context context) {
        if (instance == null) {
            synchronized (FileTransferDbManager.class) {
                if (instance == null) {
                    instance = new FileTransferDbManager(context);
                }
            }
        }
        return instance;
    }

    private SQLiteDatabase getDatabase() {
        if (dbHelper == null) {
            dbHelper = new AppDaoMaster.DevOpenHelper(appContext.getApplicationContext(), DATABASE_NAME, null);
        }
        // Opens the database file, or creates it, the first time it is called.
        return dbHelper.getWritableDatabase();
    }

    public AppDaoSession getDaoSession() {
        if (this.daoSession == null) {
            // The session is created once, so all DAOs obtained from it share the same underlying
            // database connection.
            this.daoSession = (new AppDaoMaster(getDatabase())).newSession();
        }
        return this.daoSession;
    }

    public void insertUpload(FileUploadBean uploadBean) {
        // The session picks the DAO from the entity's class, so this writes to the upload table.
        getDaoSession().insert(uploadBean);
    }

    public void updateUpload(FileUploadBean bean) {
        getDaoSession().update(bean);
    }

    public List<FileUploadBean> queryAllUploads() {
        return getDaoSession().getFileUploadBeanDao().queryBuilder().list();
    }

    /**
     * id is the primary key, so the list holds at most one row, or none if nothing matches.
     */
    public List<FileDownloadBean> queryDownloadsById(final Long id) {
        return getDaoSession().getFileDownloadBeanDao().queryBuilder().where(FileDownloadBeanDao.Properties.id.eq(id)).list();
    }

    public List<FileUploadBean> queryUploadsById(final Long id) {
        return getDaoSession().getFileUploadBeanDao().queryBuilder().where(FileUploadBeanDao.Properties.id.eq(id)).list();
    }

    public List<FileUploadBean> queryUploadsByStatus(final int status) {
        return getDaoSession().getFileUploadBeanDao().queryBuilder().where(FileUploadBeanDao.Properties.status.eq(status)).list();
    }


    public void insertDownload(FileDownloadBean downloadBean) {
        getDaoSession().insert(downloadBean);
    }

    /**
     * A bean whose id matches an existing row replaces that row. With a null id it is inserted as
     * a new row.
     */
    public void insertOrReplaceDownload(FileDownloadBean downloadBean) {
        getDaoSession().insertOrReplace(downloadBean);
    }

    public List<FileDownloadBean> queryAllDownloads() {
        return getDaoSession().getFileDownloadBeanDao().queryBuilder().list();
    }

    public FileDownloadBean findDownloadByTag(String file_tag) {
        List<FileDownloadBean> beans = getDaoSession().getFileDownloadBeanDao()
                .queryBuilder()
                .where(FileDownloadBeanDao.Properties.fileTag.eq(file_tag))
                .list();
        // FILE_TAG is not unique, so only the first of several matching rows is returned. The
        // method returns null when there is no match.
        if (beans.size() > 0)
            return beans.get(0);
        return null;
    }

    /**
     * 检测上传文件是否存在
     */
    public boolean existsUpload(FileUploadBean bean) {
        // Reads every upload row and stops at the first one whose tag equals the bean's tag. An
        // empty table gives false.
        List<FileUploadBean> uploadBeans = queryAllUploads();
        for (FileUploadBean fileUpload : uploadBeans) {
            if (fileUpload.getFile_tag().equals(bean.getFile_tag())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 检测下载文件是否存在
     */
    public boolean existsDownload(FileDownloadBean bean) {
        // Same scan as existsUpload, over all download rows.
        List<FileDownloadBean> downloadBeans = queryAllDownloads();
        for (FileDownloadBean fileDownload : downloadBeans) {
            if (fileDownload.getFile_tag().equals(bean.getFile_tag())) {
                return true;
            }
        }
        return false;
    }


}
