/*
 * Thin wrapper over ConfigInfoDao for loading and saving the settings rows.
 */
package com.dalterex.app.core.modules.base.db;

import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.model.ConfigInfo;

import java.util.List;

/**
 * Access to the stored ConfigInfo rows through the SDK's greenDAO session (DalterexSDK.initBase
 * opens it before ConfigMgr is made).
 */
public class ConfigDaoPlus {
    public ConfigInfoDao dao;

    public ConfigDaoPlus() {
        // daoSession must already be open, so build this only after DalterexSDK.initBase; before
        // it this lookup throws a NullPointerException.
        dao = DalterexSDK.daoSession.getConfigInfoDao();
    }

    public List<ConfigInfo> findAll() {
        return dao.loadAll();
    }

    /**
     * Inserts a new row (the entity gets its id) or replaces the row with the same id.
     */
    public void save(ConfigInfo config) {
        dao.insertOrReplace(config);
    }
}
