/*
 * Extracts GPS records from a video file by stepping through it in 188-byte blocks and writing one
 * text line per decoded record to an output text file. The first three bytes of each block choose
 * the decoder. One marker leads to a group of binary layouts; the layout is detected from the
 * payload and kept in dataType across blocks. A second marker sends a 74-byte text record to
 * ParserUtils.parseVideoGPRMC. Otherwise a 27-byte header ending in TS_VII_FLAG is followed by a
 * string that is copied as is. Invalid dates raise the shared errCount, and an IOException once it
 * passes five ends the scan.
 */
package com.dalterex.app.core.modules.album.handler.parser;

import app.util.StringUtils;
import lib.common.core.base.util.ByteUtils;
import lib.common.core.base.util.IoUtils;
import lib.base.util.Logger;
import lib.shared.core.net.http.HttpFileReader;

import com.dalterex.app.core.modules.album.handler.GpsDataPhraseHandler;
import com.dalterex.app.core.modules.album.model.VTrack;
import com.dalterex.app.core.modules.camera.model.Device;

import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Description:TS文件中GPS解析
 */
public class TsFileGpsParser implements IGpsParser {

    public static final String TAG = "TsFileGpsParser";

    /**
     * Distance between block starts; block n starts at n * 188, and since payload reads of
     * TS_DATA_COUNT bytes begin after the 3-byte flag, they run 3 bytes into the next block.
     */
    public static final int BLOCK_SIZE = 188;

    /**
     * 数据块的大小
     */
    public static final int TS_DATA_COUNT = 188;

    /**
     * 标志
     */
    public static final int TS_VII_FLAG_COUNT = 27;

    /**
     * Matched against the last 10 of the 27 header bytes, positions 17 to 26 of tsViiFlagBuffer.
     */
    public static final String TS_VII_FLAG = "VV-GPSINFO";

    public static final int TS_FLAG_COUNT = 3;

    /**
     * Number of lines written by the current phaserLocalFile call; its result is true when this
     * reaches 1.
     */
    public int count;
    /**
     * These buffers are fields reused for every block, so each read overwrites the previous
     * block's bytes.
     */
    public final byte[] tsFlagBuffer = new byte[TS_FLAG_COUNT];
    public final byte[] tsViiFlagBuffer = new byte[TS_VII_FLAG_COUNT];
    public final byte[] tsDataBuffer = new byte[TS_DATA_COUNT];
    public final byte[] tsMstar844XDataBuffer = new byte[74];

    /**
     * Detection sets only JINGUANG, JINGUANG_2, YUACHANG or MEIXIN; LIANZHONGXIN is reached only
     * by switching from YUACHANG when the NVT decoder fails and the LianZhongXin decoder succeeds.
     */
    public final int dataType_MEIXIN = 1;
    public final int dataType_JINGUANG = 2;
    public final int dataType_YUACHANG = 3;
    public final int dataType_LIANZHONGXIN = 4;
    public final int dataType_JINGUANG_2 = 5;
    /**
     * -1 means not yet detected; once set, it carries over to later blocks and decides which
     * decoder runs.
     */
    public int dataType = -1;
    /**
     * Shared by all four decoders; only handleLianZhongXinData sets it back to 0, so the others
     * add up invalid dates across the whole scan.
     */
    public int errCount = 0;

    /**
     * Returns true when at least one line was written, including when a later exception stopped
     * the scan, because lines already written stay in the output.
     */
    @Override
    public boolean phaserLocalFile(String localTsFilePath, String httpTxtFilePath, int gpsDataOffset) {
        // These fields are reset here so a second call on the same instance starts detection and
        // counting afresh.
        this.dataType = -1;
        count = 0;
        errCount = 0;

        RandomAccessFile tsFile = null;
        FileWriter httpTxtDataFw = null;

        try {
            tsFile = new RandomAccessFile(localTsFilePath, "r");
            long tsFileSize = tsFile.length();
            // A file no longer than one block is rejected before the output file is created.
            if (tsFileSize <= BLOCK_SIZE) {
                return false;
            }
            httpTxtDataFw = new FileWriter(httpTxtFilePath);
            int offset = 0;
            int block = 0;
            // The test uses the previous block's start, so the last block read may be partial; for
            // a 400-byte file blocks start at 0, 188 and 376, and the read at 376 comes up short
            // and is skipped.
            while (offset + BLOCK_SIZE < tsFileSize) {
                offset = block * BLOCK_SIZE;
                block++;
                tsFile.seek(offset);
                // A short flag read skips the block; the next pass seeks to the next block start.
                if (tsFile.read(tsFlagBuffer) != TS_FLAG_COUNT) continue;
                if (this.tsFlagBuffer[0] == 0x47 && this.tsFlagBuffer[1] == 0x43 && this.tsFlagBuffer[2] == 0x0) {  // jinguang, meixin, yuanchang, lianzhongxin
                    int readCount = tsFile.read(this.tsDataBuffer);
                    if (readCount != this.tsDataBuffer.length) {
                        continue;
                    }
                    int gpsJsonOffset = 0;
                    // The pattern scan runs only while the type is unknown or a JINGUANG variant;
                    // once YUACHANG, MEIXIN or LIANZHONGXIN is set, later blocks skip it.
                    if (this.dataType == -1 || this.dataType == dataType_JINGUANG || this.dataType == dataType_JINGUANG_2) {
                        // Stops 5 before the end so the five-byte comparison reads at most index
                        // 186; the first match wins, and its position becomes the record's base
                        // offset.
                        for (int i = 0; i < readCount - 5; i++) {
                            if (this.tsDataBuffer[i] == 0x67 && this.tsDataBuffer[i + 1] == 0x70
                                    && this.tsDataBuffer[i + 2] == 0x73 && this.tsDataBuffer[i + 3] == 0x5f
                                    && this.tsDataBuffer[i + 4] == 0x76) {
                                gpsJsonOffset = i;
                                this.dataType = dataType_JINGUANG;
                                break;
                            } else if (this.tsDataBuffer[i] == 0x4a && this.tsDataBuffer[i + 1] == 0x48
                                    && this.tsDataBuffer[i + 2] == 0x54) {
                                gpsJsonOffset = i;
                                this.dataType = dataType_JINGUANG_2;
                                break;
                            }
                        }
                        // When no pattern matched on the first block, the type is chosen from
                        // bytes 1, 2 and 8; byte 8 is where handleMeixinXbData reads its year
                        // byte.
                        if (this.dataType == -1) {
                            // When the type was already a JINGUANG variant and this block lacks
                            // the pattern, the type is kept and gpsJsonOffset stays 0, so the
                            // record is read from index 32.
                            if (this.tsDataBuffer[1] == 0x0 && this.tsDataBuffer[2] == 0x0 && this.tsDataBuffer[8] != 0x41 && this.tsDataBuffer[8] != 0x42) {
                                this.dataType = dataType_YUACHANG;
                            } else {
                                this.dataType = dataType_MEIXIN;
                            }
                        }
                    }

                    if (this.dataType != -1) {
                        String msg = "";
                        // YUACHANG and LIANZHONGXIN fall back to each other; the decoder that
                        // yields a line becomes the type for later blocks, and a block failing
                        // both can add 2 to errCount.
                        if (this.dataType == dataType_LIANZHONGXIN) {
                            // Offset 7 within the payload buffer, which itself starts 3 bytes into
                            // the block, puts the record at byte 10 of the block.
                            msg = handleLianZhongXinData(this.tsDataBuffer, 7);
                            if (StringUtils.isEmpty(msg)) {
                                msg = handleNvtData(this.tsDataBuffer, 7);
                                if (StringUtils.isNotEmpty(msg)) {
                                    this.dataType = dataType_YUACHANG;
                                }
                            }
                        } else if (this.dataType == dataType_YUACHANG) {
                            msg = handleNvtData(this.tsDataBuffer, 7);
                            if (StringUtils.isEmpty(msg)) {
                                msg = handleLianZhongXinData(this.tsDataBuffer, 7);
                                if (StringUtils.isNotEmpty(msg)) {
                                    this.dataType = dataType_LIANZHONGXIN;
                                }
                            }
                        } else if (this.dataType == dataType_JINGUANG || this.dataType == dataType_JINGUANG_2) {
                            msg = handleJinGuangData(this.tsDataBuffer, gpsJsonOffset);
                        } else if (this.dataType == dataType_MEIXIN) {
                            msg = handleMeixinXbData(this.tsDataBuffer, 7);
                        }
                        // Empty or null results, from invalid dates, failed guards or rejected
                        // hemisphere bytes, write nothing.
                        if (!StringUtils.isEmpty(msg)) {
                            httpTxtDataFw.write(msg);
                            httpTxtDataFw.write("\n");
                            count++;
                        }
                    }
                } else if (this.tsFlagBuffer[0] == 0x47 && this.tsFlagBuffer[1] == 0x01 && this.tsFlagBuffer[2] == (byte) 0xe4) { // mstar_844X
                    // The record starts 4 bytes into the block: the 3 flag bytes already read plus
                    // this skipped byte.
                    tsFile.skipBytes(1);
                    if (tsFile.read(tsMstar844XDataBuffer) == tsMstar844XDataBuffer.length) {
                        // Decoded with the platform default charset and logged before parsing.
                        String gpsData = new String(tsMstar844XDataBuffer);
                        if (gpsData.length() > 0) {
                            Logger.d(TAG, gpsData);
                        } else {
                            continue;
                        }
                        // Only a non-empty parse result is written.
                        String oneLineData = ParserUtils.parseVideoGPRMC(gpsData);
                        if (!StringUtils.isEmpty(oneLineData)) {
                            httpTxtDataFw.write(oneLineData);
                            httpTxtDataFw.write("\n");
                            count++;
                        }
                    }
                } else if (tsFile.read(this.tsViiFlagBuffer) == TS_VII_FLAG_COUNT) { // VV
                    // The read in the branch condition already took the 27 header bytes after the
                    // flag, so the file position is now 30 bytes into the block.
                    if (new String(this.tsViiFlagBuffer, TS_VII_FLAG_COUNT - TS_VII_FLAG.length(), TS_VII_FLAG.length()).contains(TS_VII_FLAG)) {
                        int rc = tsFile.read(this.tsDataBuffer);
                        if (rc == this.tsDataBuffer.length) {
                            int offset1 = 1;
                            // The string starts at payload index 1 and ends where findStringEndPos
                            // reports; blank strings are dropped.
                            int endPos = GpsDataPhraseHandler.findStringEndPos(this.tsDataBuffer, offset1);
                            String tmpStr = new String(this.tsDataBuffer, offset1, endPos - offset1);
                            if (tmpStr.trim().length() > 0) {
                                Logger.d(TAG, tmpStr);
                                if (!StringUtils.isEmpty(tmpStr)) {
                                    httpTxtDataFw.write(tmpStr);
                                    httpTxtDataFw.write("\n");
                                    count++;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Catches the IOException the decoders throw when errCount passes 5, so that error
            // ends the loop instead of reaching the caller.
            Logger.logException(TAG, e);
        } finally {
            IoUtils.closeQuietly(tsFile);
            IoUtils.closeQuietly(httpTxtDataFw);
        }
        return count >= 1;
    }

    /**
     * Always returns false; this parser does no work for this input.
     */
    @Override
    public boolean phraseHttpTxt(Device device, VTrack track) {
        return false;
    }

    /**
     * Reads the same block layout over HTTP, but decodes only the first marker type and always
     * with the LianZhongXin layout; errCount and dataType are not reset here and carry over from
     * earlier calls.
     */
    @Deprecated
    @Override
    public boolean phaserHttpFile(String url, String httpTxtFilePath) {
        HttpFileReader httpCheck = new HttpFileReader();
        int totalSize = httpCheck.getFileSize(url);
        // An unknown or non-positive size falls back to 10000000 bytes as the loop bound.
        if (totalSize <= 0) {
            totalSize = 10000000;
        }
        FileWriter httpTxtDataFw = null;
        int successCount = 0;
        try {
            int offset = 0;
            int block = 0;
            httpTxtDataFw = new FileWriter(httpTxtFilePath);
            while (offset + BLOCK_SIZE < totalSize) {
                offset = block * BLOCK_SIZE;
                block++;
                // Requests the 3 flag bytes at the block start.
                byte[] data = httpCheck.readBytes(url, true, offset, 3);
                // a failed read moves on to the next block
                if (data == null || data.length != 3) {
                    continue;
                }
                // Any other marker ends the scan at once, unlike the local-file path, which moves
                // on to the next block.
                if (data[0] == 0x47 && data[1] == 0x43 && data[2] == 0x0) {
                    int gpsJsonOffset = 7;
                    // 3 flag bytes plus 7 puts the record at byte 10 of the block, matching the
                    // offset the local path uses; the next pass recomputes offset from block, so
                    // this shift affects only the loop test.
                    offset += gpsJsonOffset + 3;
                    data = httpCheck.readBytes(url, true, offset, TS_DATA_COUNT);
                    if (data == null || TS_DATA_COUNT != data.length) {
                        continue;
                    }
                    // The fetched bytes already start at the record, so the decoder is given
                    // offset 0.
                    String msg = handleLianZhongXinData(data, 0);
                    if (!StringUtils.isEmpty(msg)) {
                        httpTxtDataFw.write(msg);
                        httpTxtDataFw.write("\n");
                        successCount++;
                    }
                } else {
                    break;
                }
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        } finally {
            IoUtils.closeQuietly(httpTxtDataFw);
        }
        return successCount >= 1;
    }

    /**
     * Layout: six 4-byte ints for year, month, day, hour, minute and second, then values in 8-byte
     * slots; from offset 7 the last double, zAcc, spans bytes 111 to 118 of the 188-byte buffer.
     */
    private String handleLianZhongXinData(byte[] gpsData, int offset) throws IOException {
        String logData = null;
        int year, month, day, hour, min, sec;
        int latType, longType;
        double latitude, longitude, speed, altitude, xAcc, yAcc, zAcc, zAngle;
        byte gpsLatType;

        int index;
        index = offset;
        year = ByteUtils.bytesToInt(gpsData, index);
        index += 4;
        month = ByteUtils.bytesToInt(gpsData, index);
        index += 4;
        day = ByteUtils.bytesToInt(gpsData, index);
        index += 4;
        hour = ByteUtils.bytesToInt(gpsData, index);
        // Adds 8 hours with wrap-around, e.g. a stored hour of 20 becomes 4; the date is not moved
        // to the next day.
        hour = (8 + hour) % 24;// 注意时区
        index += 4;
        min = ByteUtils.bytesToInt(gpsData, index);
        index += 4;
        sec = ByteUtils.bytesToInt(gpsData, index);
        index += 4;
        // Only month and day are checked; the remaining fields are decoded only when they pass.
        if (GpsDataPhraseHandler.isLineDataValid(month, day)) {
            latType = ByteUtils.bytesToInt(gpsData, index);
            // Each int-typed field still uses an 8-byte slot, so 4 bytes after each one are
            // skipped.
            index += 8;
            latitude = ByteUtils.bytesToDouble(gpsData, index);
            index += 8;
            longType = ByteUtils.bytesToInt(gpsData, index);
            index += 8;
            longitude = ByteUtils.bytesToDouble(gpsData, index);
            index += 8;
            speed = (double) ByteUtils.bytesToDouble(gpsData, index);
            index += 8;
            altitude = (double) ByteUtils.bytesToDouble(gpsData, index);
            index += 8;
            zAngle = (double) ByteUtils.bytesToDouble(gpsData, index);
            index += 8;
            // Read to move the index forward; the value is not used in the output.
            gpsLatType = gpsData[index];
            index += 8;
            xAcc = (double) ByteUtils.bytesToDouble(gpsData, index);
            index += 8;
            yAcc = (double) ByteUtils.bytesToDouble(gpsData, index);
            index += 8;
            zAcc = (double) ByteUtils.bytesToDouble(gpsData, index);

            // The type ints are printed with %c; the output lists x, y, z, then A: altitude and H:
            // zAngle.
            logData = String.format("20%02d/%02d/%02d %02d:%02d:%02d %c:%f %c:%f %.2f km/h x:%.3f y:%.3f z:%.3f A:%.1f H:%.1f -",
                    year, month, day, hour, min, sec, latType, latitude, longType, longitude,
                    speed, xAcc, yAcc, zAcc, altitude, zAngle);
            // A valid date resets the shared count of invalid dates.
            errCount = 0;
        } else {
            errCount++;
            // The sixth invalid date since the last reset throws, which ends the caller's scan.
            if (errCount > 5) {
                throw new IOException("the gps data error count > 5");
            }
        }
        return logData;
    }

    /**
     * The record begins 32 bytes after the marker found by the scan. With the 188-byte buffer,
     * decoding proceeds only while that index is below 140, or at most 132 for JINGUANG_2.
     */
    private String handleJinGuangData(byte[] gpsData, int offset) throws IOException {
        String logData = null;
        int year, month, day, hour, min, sec;
        int gpsLatType;
        float latitude, longitude, speed, altitude, direction, xAcc, yAcc, zAcc;
        byte latType;
        byte longType;

        int index;
        // The record begins 32 bytes after the scanned marker; with the 188-byte buffer, a
        // JINGUANG record takes 48 bytes and a JINGUANG_2 record 56, which gives the two bounds.
        index = offset + 32;
        // E.g. a marker at index 101 gives index 133: JINGUANG still decodes because 133 < 140,
        // but JINGUANG_2 returns null because 133 > 132.
        if (index >= gpsData.length - 48 || (dataType == dataType_JINGUANG_2 && index > gpsData.length - 56)) {
            return logData;
        }

        // Time comes before date in this layout, the reverse of the LianZhongXin order.
        hour = ByteUtils.bytesToInt(gpsData, index);
        hour = (8 + hour) % 24;// 注意时区
        index += 4;
        min = ByteUtils.bytesToInt(gpsData, index);
        index += 4;
        sec = ByteUtils.bytesToInt(gpsData, index);

        index += 4;
        year = ByteUtils.bytesToInt(gpsData, index);
        index += 4;
        month = ByteUtils.bytesToInt(gpsData, index);
        index += 4;
        day = ByteUtils.bytesToInt(gpsData, index);

        index += 4;
        // A valid date here does not reset errCount.
        if (GpsDataPhraseHandler.isLineDataValid(month, day)) {
            gpsLatType = (int) gpsData[index++];
            latType = gpsData[index++];
            longType = gpsData[index++];
            // Skips one byte after the three single-byte fields so the floats start 28 bytes into
            // the record.
            index++;
            latitude = (float) ByteUtils.bytesToFloat(gpsData, index);
            index += 4;
            longitude = (float) ByteUtils.bytesToFloat(gpsData, index);
            index += 4;
            // Multiplying by 1.852 converts knots to km/h, as the output label states.
            speed = (float) ByteUtils.bytesToFloat(gpsData, index) * 1.852f;
            index += 4;
            altitude = (float) ByteUtils.bytesToFloat(gpsData, index);
            index += 4;
            // JINGUANG prints the year without the "20" prefix, while JINGUANG_2 adds it; an
            // out-of-range direction is printed as 0.
            if (dataType == dataType_JINGUANG) {  // JINGUANG
                direction = (float) ByteUtils.bytesToFloat(gpsData, index);
                if (GpsDataPhraseHandler.isHightInvalid(direction)) {
                    direction = 0.0f;
                }

                logData = String.format("%02d/%02d/%02d %02d:%02d:%02d %c:%f %c:%f %.2f km/h - - - A:%.1f H:%.1f -",
                        year, month, day, hour, min, sec, latType, latitude, longType, longitude, speed, altitude, direction);
            } else if (dataType == dataType_JINGUANG_2){
                xAcc = (float) ByteUtils.bytesToFloat(gpsData, index);
                index += 4;
                yAcc = (float) ByteUtils.bytesToFloat(gpsData, index);
                index += 4;
                zAcc = (float) ByteUtils.bytesToFloat(gpsData, index);

                // JINGUANG_2 carries three acceleration floats where JINGUANG carries direction,
                // and prints dashes in place of H.
                logData = String.format("20%02d/%02d/%02d %02d:%02d:%02d %c:%f %c:%f %.2f km/h x:%.3f y:%.3f z:%.3f A:%.1f - -",
                        year, month, day, hour, min, sec, latType, latitude, longType, longitude, speed, xAcc, yAcc, zAcc, altitude);
            }
        } else {
            errCount++;
            if (errCount > 5) {
                throw new IOException("the gps data error count > 5");
            }
        }
        return logData;
    }

    /**
     * Reads one byte each for header, date, time and a video property, then the GPS part; the year
     * byte sits at offset + 1, which is buffer index 8 when called with offset 7.
     */
    private String handleMeixinXbData(byte[] gpsData, int offset) throws IOException {
        String logData = null;
        int index;

        index = offset;
        byte header = gpsData[index++];
        byte year = gpsData[index++];
        byte month = gpsData[index++];
        byte day = gpsData[index++];
        byte hour = gpsData[index++];
        byte min = gpsData[index++];
        byte sec = gpsData[index++];
        byte videoProp = gpsData[index++];
        if (GpsDataPhraseHandler.isLineDataValid(month, day)) {
            // The g-sensor byte is read only to move the index and is not printed.
            byte gps_g_sensor = gpsData[index++];
            byte latType = gpsData[index++]; //NS
            byte longType = gpsData[index++]; //EW
            byte direction = gpsData[index++];
            int speed = ByteUtils.bytesToShort(gpsData, index);
            index += 2;
            byte gMeterType = gpsData[index++];
            // Skips one byte so the four 4-byte ints start 16 bytes after the header.
            index++;
            int latitude = ByteUtils.bytesToInt(gpsData, index);
            index += 4;
            int longitude = ByteUtils.bytesToInt(gpsData, index);
            index += 4;
            int y = ByteUtils.bytesToInt(gpsData, index);
            index += 4;
            int z = ByteUtils.bytesToInt(gpsData, index);
            index += 4;
            // The first short is multiplied by 100 before printing; the second is printed as read.
            int latDouble = ByteUtils.bytesToShort(gpsData, index) * 100;
            index += 2;
            int lngDouble = ByteUtils.bytesToShort(gpsData, index);

            // Coordinates are scaled by 10000, e.g. a stored 12345678 prints as 1234.567800; speed
            // is scaled by 100, so 5000 prints as 50.0.
            double lat = latitude / 10000.0;
            double lng = longitude / 10000.0;

            // z and y print with two decimals around the three dashes, and the header, meter type
            // and the two shorts follow as integers.
            logData = String.format("20%02d/%02d/%02d %02d:%02d:%02d %c:%f %c:%f %d %.2f %.1f - - - %.2f %d %d %d %d",
                    year, month, day, hour, min, sec, latType, lat, longType, lng, (int) direction, (double) z, speed / 100.0, (double) y, (int) header, (int) gMeterType, latDouble, lngDouble);

            // The line is kept only when the hemisphere bytes equal 0x4e and 0x45; a rejected
            // record returns null without touching errCount.
            if (latType == 0x4e && longType == 0x45) {
                // success
            } else {
                logData = null;
                Logger.e(TAG, "latDouble error");
            }
        } else {
            // A valid date in this decoder does not reset errCount.
            errCount++;
            if (errCount > 5) {
                throw new IOException("the gps data error count > 5");
            }
        }
        return logData;
    }

    /**
     * Same 48-byte layout as a JINGUANG record, but by default it starts directly at the given
     * offset rather than 32 bytes after a marker.
     */
    private String handleNvtData(byte[] gpsData, int offset) throws IOException {
        String logData = null;
        int year, month, day, hour, min, sec;
        int gpsLatType;
        float latitude, longitude, speed, altitude, hight;
        byte latType;
        byte longType;

        int index;
        // The 32-byte shift applies only while the type is JINGUANG; from the callers' offset of
        // 7, the guard below passes, since 7 < 140.
        index = offset + (dataType == dataType_JINGUANG ? 32 : 0);
        if (index >= gpsData.length - 48) {
            return logData;
        }

        hour = ByteUtils.bytesToInt(gpsData, index);
        hour = (8 + hour) % 24;// 注意时区
        index += 4;
        min = ByteUtils.bytesToInt(gpsData, index);
        index += 4;
        sec = ByteUtils.bytesToInt(gpsData, index);

        index += 4;
        year = ByteUtils.bytesToInt(gpsData, index);
        index += 4;
        month = ByteUtils.bytesToInt(gpsData, index);
        index += 4;
        day = ByteUtils.bytesToInt(gpsData, index);

        index += 4;
        if (GpsDataPhraseHandler.isLineDataValid(month, day)) {
            gpsLatType = (int) gpsData[index++];
            latType = gpsData[index++];
            longType = gpsData[index++];
            index++;
            latitude = (float) ByteUtils.bytesToFloat(gpsData, index);
            index += 4;
            longitude = (float) ByteUtils.bytesToFloat(gpsData, index);
            index += 4;
            speed = (float) ByteUtils.bytesToFloat(gpsData, index);
            // The knot to km/h factor is applied only for JINGUANG; other types print the stored
            // speed.
            if (dataType == dataType_JINGUANG) {  // JINGUANG
                speed *= 1.852f;
            }
            index += 4;
            altitude = (float) ByteUtils.bytesToFloat(gpsData, index);
            index += 4;
            hight = (float) ByteUtils.bytesToFloat(gpsData, index);
            // A value judged out of range by isHightInvalid is printed as 0.
            if (GpsDataPhraseHandler.isHightInvalid(hight)) {
                hight = 0.0f;
            }

            logData = String.format("20%02d/%02d/%02d %02d:%02d:%02d %c:%f %c:%f %.2f km/h - - - A:%.1f H:%.1f -",
                    year, month, day, hour, min, sec, latType, latitude, longType, longitude, speed,
                    altitude, hight
            );
        } else {
            // A valid date here does not reset errCount, so invalid dates count toward the limit
            // across the whole scan.
            errCount++;
            if (errCount > 5) {
                throw new IOException("the gps data error count > 5");
            }
        }
        return logData;
    }

}
