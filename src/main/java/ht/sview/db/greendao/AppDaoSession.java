/*
 * Holds one DAO per entity type for a single session, each built from a copy of the master's
 * config with its own identity scope. The configs are cloned so that filling or clearing one
 * session's cache leaves other sessions untouched. registerDao maps each entity class to its DAO,
 * which lets the base session's generic entity calls find the right one.
 */
package ht.sview.db.greendao;

import ht.sview.bean.FileDownloadBean;
import ht.sview.bean.FileUploadBean;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class AppDaoSession extends AbstractDaoSession {

    private final DaoConfig fileDownloadBeanDaoConfig;
    private final DaoConfig fileUploadBeanDaoConfig;

    private final FileDownloadBeanDao fileDownloadBeanDao;
    private final FileUploadBeanDao fileUploadBeanDao;

    public AppDaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The map comes from AppDaoMaster's registered DAO classes, so each class looked up here
        // must be registered there first.
        fileDownloadBeanDaoConfig = daoConfigMap.get(FileDownloadBeanDao.class).clone();
        fileDownloadBeanDaoConfig.initIdentityScope(type);

        fileUploadBeanDaoConfig = daoConfigMap.get(FileUploadBeanDao.class).clone();
        fileUploadBeanDaoConfig.initIdentityScope(type);

        fileDownloadBeanDao = new FileDownloadBeanDao(fileDownloadBeanDaoConfig, this);
        fileUploadBeanDao = new FileUploadBeanDao(fileUploadBeanDaoConfig, this);

        registerDao(FileDownloadBean.class, fileDownloadBeanDao);
        registerDao(FileUploadBean.class, fileUploadBeanDao);
    }
    
    /**
     * Empties the cached entities of both DAOs, so later loads read rows from the database instead
     * of returning held instances.
     */
    public void clearAllIdentityScopes() {
        fileDownloadBeanDaoConfig.clearIdentityScope();
        fileUploadBeanDaoConfig.clearIdentityScope();
    }

    public FileDownloadBeanDao getFileDownloadBeanDao() {
        return fileDownloadBeanDao;
    }

    public FileUploadBeanDao getFileUploadBeanDao() {
        return fileUploadBeanDao;
    }

}
