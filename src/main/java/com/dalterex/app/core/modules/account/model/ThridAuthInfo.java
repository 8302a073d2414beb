/*
 * Plain public-field holder; oAuthInfo links it to the exchange that produced the profile.
 */
package com.dalterex.app.core.modules.account.model;

/**
 * A WeChat user's profile (nickname, sex, avatar, union id) with the OAuth exchange that read it.
 */
public class ThridAuthInfo {
    public OAuthInfo oAuthInfo;
    public String nickname;
    public int sex;
    public String avatar;
    public String uid;
}
