/*
 * Plain data carrier with public fields for one feedback submission. It holds no logic, so whoever
 * builds it sets every field and any defaults.
 */
package com.dalterex.app.core.modules.msger.model;

/**
 * One feedback sent to the cloud (JSON body of FEEDBACK_ADD): the issue type and catalog (0 issue,
 * 1 suggestion), the text, the contact, the phone, the last camera and the uploaded log's address.
 */
public class Feedback {
    public int type;
    public int catalog;
    public String content;
    public String contact;
    public int contactType;
    public String imei;
    public String appModel;
    public String deviceModel;
    public String deviceBrand;
    public String uuid;
    public String logPath;
}
