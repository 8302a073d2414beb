/*
 * Holds the app's account state. init builds the DAO wrapper and the UserNao helper that shares
 * it, then loads the stored signed-in account into user.
 */
package com.dalterex.app.core.modules.account.service;

import android.content.Context;

import com.dalterex.app.core.modules.account.db.UserDaoPlus;
import com.dalterex.app.core.modules.account.db.UserNao;
import com.dalterex.app.core.modules.account.model.User;
import com.dalterex.app.core.modules.base.AbsService;

/**
 * The account module ("module_account"): the signed-in user (the last one stored as signed in,
 * restored on start) and the cloud account calls (userNao).
 */
public class AccountService extends AbsService {
    public User user;
    public UserDaoPlus userDao;
    public UserNao userNao;

    public AccountService(Context context) {
        super(context);
    }

    @Override
    public void init() {
        userDao = new UserDaoPlus();
        // userDao is created first because UserNao receives it.
        userNao = new UserNao(this, userDao);
        // Stays null when no row is flagged as signed in, and isLogon then returns false.
        user = userDao.queryLogon();
    }

    @Override
    public void initDelay() {
    }

    @Override
    public void onDestroy() {
    }

    public boolean isLogon() {
        return user != null && user.isLogon;
    }
}
