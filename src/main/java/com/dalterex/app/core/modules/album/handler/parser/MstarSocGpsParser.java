/*
 * Writes GPS track lines for a local video file by letting VideoLib parse the file and collecting
 * the data blocks it hands back through a listener. Each 32-byte block is decoded into a line that
 * also carries the most recent 12-byte g-sensor block, which the listener keeps between callbacks.
 * The call succeeds when at least one line was written, and the HTTP methods return false.
 */
package com.dalterex.app.core.modules.album.handler.parser;

import lib.common.core.base.util.ByteUtils;
import lib.common.core.base.util.IoUtils;
import lib.base.util.Logger;
import app.util.StringUtils;

import com.dalterex.app.core.modules.album.handler.GpsDataPhraseHandler;
import com.dalterex.app.core.modules.album.model.VTrack;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.libs.video.VideoLib;

import java.io.FileWriter;

public class MstarSocGpsParser implements IGpsParser {
    public static String TAG = "MstarSocGpsParser";

    @Override
    public boolean phraseHttpTxt(Device device, VTrack vTrackInfo) {
        return false;
    }

    @Override
    public boolean phaserLocalFile(String tsFileName, String gpsOutPutFileName, int duration) {
        // A one-element array lets the anonymous listener increment the count that the enclosing
        // method returns on.
        final int[] count = new int[1];
        count[0] = 0;
        FileWriter finalGpsWriter = null;
        try {
            finalGpsWriter = new FileWriter(gpsOutPutFileName);
            final FileWriter gpsWriter = finalGpsWriter;
            VideoLib libInstance = VideoLib.getInstance();
            VideoLib.RevDataBlockListener revDataBlockListener = new VideoLib.RevDataBlockListener() {
                // This buffer starts as zeros, so GPS blocks that arrive before any g-sensor block
                // report 0.000 on every axis.
                public byte[] lastGsensor = new byte[3 * 4];

                @Override
                public void onRevDataBlock(int type, byte[] data) {
                    // Any 32-byte block is treated as GPS whatever its type; only a type 2 block
                    // of 12 bytes updates the g-sensor values.
                    if (data.length == 32) {
                        try {
                            String gpsLineStr = phraseOneBlockGps(data, lastGsensor);
                            if (!StringUtils.isEmpty(gpsLineStr)) {
                                gpsWriter.write(gpsLineStr);
                                gpsWriter.write("\n");
                                // A write failure on one block is swallowed, so that block is
                                // simply not counted.
                                count[0]++;
                            }
                        } catch (Exception e) {
                            // a block that cannot be written is skipped
                        }
                    } else if (type == 2 && data.length == 12) {
                        // Gsensor.
                        System.arraycopy(data, 0, lastGsensor, 0, lastGsensor.length);
                    }
                }
            };

            // ret is only logged; success is decided by count[0].
            int ret = libInstance.phraseSocVideoGpsInfoMStar(tsFileName, revDataBlockListener);
            Logger.d(TAG, "phraseSocVideoGpsInfoMStar ret:" + ret + ",path:" + tsFileName + ", valid count:" + count[0]);
        } catch (Exception e) {
            Logger.e(TAG, e);
        } finally {
            IoUtils.close(finalGpsWriter);
        }
        return count[0] >= 1;
    }

    /**
     * Formats one 32-byte GPS block together with the last g-sensor values as a track line.
     *
     * @param gpsData     GPS block
     * @param gsensorData last g-sensor block, three ints scaled by 10000
     * @return the track line, or null when the date is not valid
     */
    private String phraseOneBlockGps(byte[] gpsData, byte[] gsensorData) {

        /*
        latitude        :   8  ftOffset=0
        longitude       :   8  ftOffset=8
        altitude        :   4  ftOffset=16
        speed           :   2  ftOffset=20
        年               :1B
        月               :1B
        日               :1B
        时               :1B
        分               :1B
        秒               :1B
        保留             :2  ftOffset=28 */
        double latitude = ByteUtils.readDouble(gpsData, 0);
        char nsVal = 'N';
        if (latitude < 0) {
            nsVal = 'S';
        }
        char ewVal = 'E';
        double longitude = ByteUtils.readDouble(gpsData, 8);
        if (longitude < 0) {
            ewVal = 'W';
        }

        int altitude = ByteUtils.readInt(gpsData, 16);
        int speed = ByteUtils.readShort(gpsData, 20);

        // The year is stored as an offset from 1900 and the month counts from zero, so a month
        // byte of 0 becomes 1.
        int year = gpsData[22] + 1900;
        int month = gpsData[23] + 1;
        int day = gpsData[24];
        int hour = gpsData[25];
        int minute = gpsData[26];
        int second = gpsData[27];

        int reserve0 = gpsData[28];
        int reserve1 = gpsData[29];
        // Each g-sensor axis is an int scaled by 10000, so a raw value of 9810 gives 0.981.
        float gSensorX = ByteUtils.readInt(gsensorData, 0) / 10000.0f;
        float gSensorY = ByteUtils.readInt(gsensorData, 4) / 10000.0f;
        float gSensorZ = ByteUtils.readInt(gsensorData, 8) / 10000.0f;
        if(!GpsDataPhraseHandler.isLineDataValid(month, day)) {
            return null;
        }
        // Latitude and longitude keep their sign after the N/S and E/W letter. Speed is printed as
        // the raw integer followed by km/h, and altitude appears after H:.
        String lineData = String.format("%02d/%02d/%02d %02d:%02d:%02d %c:%f %c:%f %d km/h x:%.3f y:%.3f z:%.3f - H:%d -", year, month, day, hour, minute, second, nsVal, latitude, ewVal, longitude, speed, gSensorX, gSensorY, gSensorZ, altitude);
        return lineData;
    }

    @Override
    public boolean phaserHttpFile(String fileName, String outPutFileName) {
        return false;
    }

}
