/*
 * Wraps the session's UserDao with the account queries the module uses: lookup by name, the
 * current signed-in account, save and delete.
 */
package com.dalterex.app.core.modules.account.db;

import com.dalterex.app.core.modules.account.model.User;
import com.dalterex.app.core.modules.base.DalterexSDK;

import java.util.List;

/**
 * Queries and saves the stored accounts through the SDK's greenDAO session.
 */
public class UserDaoPlus {

    public UserDao dao;

    public UserDaoPlus() {
        // DalterexSDK.daoSession must already be set up when this is constructed; the DAO
        // registered for User is cast to UserDao.
        dao = (UserDao) DalterexSDK.daoSession.getDao(User.class);
    }

    /** The stored account with this user name, or null. */
    public User queryByUsername(String username) {
        List<User> list = dao.queryBuilder().where(UserDao.Properties.Username.eq(username)).limit(1).list();
        return list.isEmpty() ? null : list.get(0);
    }

    /** The account last stored as signed in, or null. */
    public User queryLogon() {
        // Among rows flagged as signed in, the highest loginPhoneTime wins, so when there are
        // several such rows only the newest login is returned.
        List<User> list = dao.queryBuilder().where(UserDao.Properties.IsLogon.eq(true))
                .orderDesc(UserDao.Properties.LoginPhoneTime).limit(1).list();
        return list.isEmpty() ? null : list.get(0);
    }

    /** Inserts a new account (its id is then set) or replaces the stored one with the same id. */
    public void save(User user) {
        dao.insertOrReplace(user);
    }

    public void delete(Long id) {
        // A null id is ignored instead of being passed to deleteByKey.
        if (id != null) {
            dao.deleteByKey(id);
        }
    }
}
