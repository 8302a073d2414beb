/*
 * Declares the contract shared by the GPS parsers: turning a local or remote recording into a GPS
 * text file, each returning whether it succeeded, plus the SP: line prefix.
 */
package com.dalterex.app.core.modules.album.handler.parser;

import com.dalterex.app.core.modules.album.model.VTrack;
import com.dalterex.app.core.modules.camera.model.Device;

public interface IGpsParser {
    public static final String GPS_LINE_SP_FLAG = "SP:";
    public boolean phraseHttpTxt(Device device, VTrack model);

    /**
     * 分析本地文件
     */
    boolean phaserLocalFile(String localFileName, String gpsOutPutFileName, int duration);

    /**
     * phrase remote file
     */
    boolean phaserHttpFile(String remoteUrl, String gpsOutPutFileName);

}
