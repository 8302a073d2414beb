/*
 * Fixed table of three date-time styles, built once when the class loads.
 */
package com.dalterex.app.core.modules.base.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A date-time display style: the pattern, its Russian form (used when the app runs in ru_RU) and
 * the locale ("lang_COUNTRY") it is the default for. ConfigMgr picks one from LIST.
 */
public class VTimeFormat {
    /** Entry 0 is the fallback style. */
    public static final List<VTimeFormat> LIST = new ArrayList<>();

    static {
        LIST.add(new VTimeFormat("yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "zh_CN"));
        LIST.add(new VTimeFormat("MM/dd/yyyy HH:mm:ss", "MM.dd.yyyy HH:mm:ss", "en_US"));
        // The Russian form writes dots where the plain form has slashes, so ru_RU shows
        // "dd.MM.yyyy HH:mm:ss".
        LIST.add(new VTimeFormat("dd/MM/yyyy HH:mm:ss", "dd.MM.yyyy HH:mm:ss", "ru_RU"));
    }

    public String full;
    public String fullRu;
    public String langStr;

    public VTimeFormat(String full, String fullRu, String langStr) {
        this.full = full;
        this.fullRu = fullRu;
        this.langStr = langStr;
    }

    @Override
    public String toString() {
        // String conversion gives the plain pattern, never the Russian one.
        return full;
    }
}
