/*
 * Builds one database session holding a DAO for each of three entity tables: accounts, searches
 * and downloads. For each table the constructor clones that DAO's shared configuration, sets the
 * clone's identity scope to the requested type, creates the DAO on the clone and registers it
 * against its entity class. Registration lets the base session's generic entity operations find
 * the right DAO. clear() empties the three identity-scope caches, and the getters hand the DAOs to
 * callers.
 */
package com.belvilin.db;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * Master of DAO: knows all DAOs.
*/
public class DaoSession extends AbstractDaoSession {

    private final AccountInfomationDao accountInfomationDao;
    private final SearchInfomationDao searchInfomationDao;
    private final DownloadInformationDao downloadInformationDao;

    private final DaoConfig accountInfomationDaoConfig;
    private final DaoConfig searchInfomationDaoConfig;
    private final DaoConfig downloadInformationDaoConfig;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // The map must hold an entry for each DAO class, or get returns null and clone throws.
        // Cloning keeps the identity scope set up here from changing the configuration in the
        // shared map.
        accountInfomationDaoConfig = daoConfigMap.get(AccountInfomationDao.class).clone();
        accountInfomationDaoConfig.initIdentityScope(type);

        searchInfomationDaoConfig = daoConfigMap.get(SearchInfomationDao.class).clone();
        searchInfomationDaoConfig.initIdentityScope(type);

        accountInfomationDao = new AccountInfomationDao(accountInfomationDaoConfig, this);
        searchInfomationDao = new SearchInfomationDao(searchInfomationDaoConfig, this);

        // Registering maps the entity class to its DAO, so base-session calls such as
        // insert(entity) are sent to this DAO.
        registerDao(AccountInfomation.class, accountInfomationDao);
        registerDao(SearchInfomation.class, searchInfomationDao);

        downloadInformationDaoConfig = daoConfigMap.get(DownloadInformationDao.class).clone();
        downloadInformationDaoConfig.initIdentityScope(type);

        downloadInformationDao = new DownloadInformationDao(downloadInformationDaoConfig, this);
        registerDao(DownloadInformation.class, downloadInformationDao);
    }
    
    /**
     * Only the cached entity objects are dropped and table rows are untouched, so later loads read
     * fresh objects from the database.
     */
    public void clear() {
        accountInfomationDaoConfig.getIdentityScope().clear();
        searchInfomationDaoConfig.getIdentityScope().clear();
        downloadInformationDaoConfig.getIdentityScope().clear();
    }

    public AccountInfomationDao getAccountInfomationDao() {
        return accountInfomationDao;
    }

    public SearchInfomationDao getSearchInfomationDao() {
        return searchInfomationDao;
    }

    public DownloadInformationDao getDownloadInformationDao() {
        return downloadInformationDao;
    }

}
