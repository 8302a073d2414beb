/*
 * Plain holder of app facts; its fields stay null until they are assigned.
 */
package com.dalterex.app.core.modules.base.model;

import java.util.Locale;

/**
 * Facts about the running app that ConfigMgr fills at start: package, version name, the locale in
 * use and the languages this build supports ("lang_COUNTRY").
 */
public class AppInfo {
    public String appPackage;
    public String appVersion;
    public Locale curLocale;
    public String[] supportLanguages;
}
