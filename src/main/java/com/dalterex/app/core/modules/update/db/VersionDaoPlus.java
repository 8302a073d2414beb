/*
 * Thin query and save layer over the greenDAO VersionDao taken from DalterexSDK.daoSession.
 * DalterexSDK.daoSession must be set before the constructor runs, or it throws
 * NullPointerException. Reads return entities that save can write back after changes.
 */
package com.dalterex.app.core.modules.update.db;

import com.dalterex.app.core.fw.db.gdao.VersionDao;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.update.model.Version;

import java.util.List;

/**
 * Queries and saves the stored version records through the SDK's greenDAO session.
 */
public class VersionDaoPlus {

    public VersionDao dao;

    public VersionDaoPlus() {
        dao = DalterexSDK.daoSession.getVersionDao();
    }

    /**
     * The stored record with this model, or null.
     */
    public Version findVersion(String model) {
        // limit(1) means that if several rows share a model, only the first one the query returns
        // is used. No order is set, so which one comes first is not fixed here.
        List<Version> list = dao.queryBuilder().where(VersionDao.Properties.Model.eq(model)).limit(1).list();
        return list.isEmpty() ? null : list.get(0);
    }

    public List<Version> findVersionsByCategory(int category) {
        // greenDAO's list() returns an empty list, not null, when nothing matches.
        return dao.queryBuilder().where(VersionDao.Properties.Category.eq(category)).list();
    }

    /**
     * Inserts a new record (its id is then set) or replaces the stored one with the same id.
     */
    public void save(Version version) {
        dao.insertOrReplace(version);
    }
}
