/*
 * Plain public-field entity; UserDao reads and writes these fields directly, in the order of its
 * column ordinals.
 */
package com.dalterex.app.core.modules.account.model;

/**
 * A cloud account of this phone (greenDAO entity, table USER): the sign-in data, the session the
 * cloud gave, and the profile read from it.
 */
public class User {
    /**
     * Null until the account is inserted; UserDao then sets it to the row id.
     */
    public Long id;
    public long userid;
    public String username;
    public String password;
    /** WeChat sign-in code, or the token the cloud gave at sign-in. */
    public String wechatCode;
    public String sessionId;
    public long sessionTimeout;
    public long sessionRefreshTime;
    public long loginPhoneTime;
    public long loginServerTime;
    public String roles;
    public String tenant;
    /**
     * Saved as 1 or 0; AccountService.isLogon also checks this flag.
     */
    public boolean isLogon;
    public boolean isManualLogout;
    public String status;
    public String nickname;
    public String avatar;
    public String contact;
    public int sex;
    public String city;
    public String sign;
}
