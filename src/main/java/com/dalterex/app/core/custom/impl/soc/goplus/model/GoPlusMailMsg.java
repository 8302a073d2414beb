package com.dalterex.app.core.custom.impl.soc.goplus.model;

/**
 * Events of a GoPlus (GeneralPlus, devApiType 7) camera the status handler acts on.
 */
public enum GoPlusMailMsg {
    /** The memory card was removed. */
    SD_UNPLUGIN
}
