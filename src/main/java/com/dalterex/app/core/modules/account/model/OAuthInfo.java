/*
 * Plain holder with public fields only; it has no behavior and does no validation of its values.
 */
package com.dalterex.app.core.modules.account.model;

/**
 * A WeChat OAuth exchange: the app's id and secret with the code the user granted, and the access
 * token and open id WeChat gives for it.
 */
public class OAuthInfo {
    public String appid;
    public String secret;
    public String code;
    public String accessToken;
    public String openid;
}
