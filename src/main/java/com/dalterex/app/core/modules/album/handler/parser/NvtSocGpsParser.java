/*
 * Scans a local video file for "freeGPS"-marked blocks and turns each block's GPS data into
 * formatted text lines in an output file. phaserLocalFile reads the file in evenly spaced windows
 * and finds the first marker in each. It picks a record layout once from the bytes after the
 * marker, then passes the buffer and offset to one of four layout handlers. The handlers share
 * dataType, count and errCount: count decides the result, errCount can abort the scan, and
 * dataType stays fixed after the first block except for one switch to dataType_LIANZHONGXIN.
 */
package com.dalterex.app.core.modules.album.handler.parser;

import app.util.StringUtils;
import lib.base.util.Logger;
import lib.common.core.base.util.ByteUtils;
import lib.common.core.base.util.IoUtils;

import com.dalterex.app.core.modules.album.handler.GpsDataPhraseHandler;
import com.dalterex.app.core.modules.album.model.VTrack;
import com.dalterex.app.core.modules.camera.model.Device;

import java.io.Closeable;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 从本地视频文件中的 freeGPS 数据块解析 GPS 轨迹，并逐行写入文本文件
 */
public class NvtSocGpsParser implements IGpsParser {
    public static String TAG = "NvtSocGpsParser";
    /**
     * Layout codes for dataType. phaserLocalFile and handleNvtData also use the bare literals 1,
     * 2, 3 and 6 with the same values, so renumbering a field would not change those branches.
     */
    public final int dataType_MEIXIN = 1;
    public final int dataType_JINGUANG = 2;
    public final int dataType_YUACHANG = 3;
    public final int dataType_YOUQING = 4;
    public final int dataType_LIANZHONGXIN = 5;
    public final int dataType_JINGUANG_2 = 6;
    /**
     * -1 means no layout detected yet. It is reset on each phaserLocalFile call and set at the
     * first marker found.
     */
    public int dataType = -1;
    /**
     * Lines written during the current call. phaserLocalFile returns true when this is at least 1.
     */
    public int count = 0;
    /**
     * Records rejected by the month/day check. A handler that sees it go above 5 throws, which
     * ends the whole scan. Only handleLianZhongXinData resets it.
     */
    public int errCount = 0;

    /**
     * Parses one dataType_YOUQING record from the tag offset: a 24-byte skip, latitude and
     * longitude floats, then hour, minute, second, year, month and day as 4-byte ints. Hemisphere
     * bytes, speed, A and optional axis values follow.
     */
    private void handleYouQINData(FileWriter fw, byte[] buffer, int index) throws IOException{
        index += 24;
        int indexLatie = index;
        float latitude = ByteUtils.readFloat(buffer, indexLatie);
        index += 4;
        float longitude = ByteUtils.readFloat(buffer, index);
        index += 4;
        // 格林尼治时间转换为北京时间
        int hour = (ByteUtils.readInt(buffer, index)+8) % 24;
        index += 4;
        int minute = ByteUtils.readInt(buffer, index);
        index += 4;
        int second = ByteUtils.readInt(buffer, index);
        index += 4;
        int year = ByteUtils.readInt(buffer, index);
        index += 4;
        int month = ByteUtils.readInt(buffer, index);
        index += 4;
        int day = ByteUtils.readInt(buffer, index);
        index += 4;
        if (GpsDataPhraseHandler.isLineDataValid(month, day)) {
            if (hour < 8) {
                // A UTC hour of 16 or later falls on the next day in Beijing time.
                int[] date = ParserUtils.nextDay(year, month, day);
                year = date[0];
                month = date[1];
                day = date[2];
            }
            // Skips one byte, then reads the latitude and longitude hemisphere letters as single
            // bytes, printed later with %c.
            ++index;
            int latDouble = buffer[index++];
            int lonDouble = buffer[index++];
            // Skips 21 bytes (1 + 16 + 4) to reach the speed float.
            index += 1 + 16 + 4;
            // 1.852 is the knots-to-km/h factor, so a stored 10 is printed as 18.52 km/h.
            float speed = ByteUtils.readFloat(buffer, index) * 1.852f;
            float A = 0;
            index += 4;
            A = ByteUtils.readFloat(buffer, index);
            index += 4 + 20;
            float X = 0.0f;
            float Y = 0.0f;
            float Z = 0.0f;

            // 缓冲区足够长时才读取三轴数据（整数运算）
            if (buffer.length >= index + 12){
                // The multiply and divide happen in int before widening to float, so a raw 100
                // gives 1300 / 256 = 5 and X is 5.0, not 5.078.
                X = ByteUtils.readInt(buffer, index) * 13 / 256;
                index += 4;
                Y = ByteUtils.readInt(buffer, index) * 13 / 256;
                index += 4;
                Z = ByteUtils.readInt(buffer, index) * 13 / 256;
            }

            // The year is printed after a literal "20", so records hold it as a two-digit value.
            // The dashes fill columns this layout lacks, keeping the same column count as the km/h
            // lines the other float layouts write.
            String data = String.format("20%02d/%02d/%02d %02d:%02d:%02d %c:%f %c:%f %.2f km/h x:%.2f y:%.2f z:%.2f A:%.1f - -",
                    year, month, day, hour, minute, second, latDouble, latitude, lonDouble, longitude, speed, X, Y, Z, A);
            fw.write(data);
            fw.write("\n");
            ++count;
        } else {
            // errCount is never reset by this handler, so the sixth rejected record in the scan
            // throws.
            ++errCount;
            if (errCount > 5){
                throw new IOException("the gps data error count > 5");
            }
        }
    }

    /**
     * 连续解析 10 条记录，只写入北纬、东经的记录
     * @throws IOException
     */
    private void handleMeixinXbData(FileWriter fw, byte[] buffer, int index) throws IOException{
        // Reads 10 consecutive 36-byte dataType_MEIXIN records from the tag offset. Times are
        // written as stored, without the +8 hour shift the other handlers apply, and errCount is
        // never touched, so bad records here never abort the scan.
        int lineCount = 10;
        int indexLatie = index;
        for (int i = 0; i < lineCount; ++i) {
            int status = buffer[indexLatie++];
            int year = buffer[indexLatie++];
            int month = buffer[indexLatie++];
            int day = buffer[indexLatie++];
            int hour = buffer[indexLatie++];
            int minute = buffer[indexLatie++];
            int second = buffer[indexLatie++];
            int reservered = buffer[indexLatie++];
            if (!GpsDataPhraseHandler.isLineDataValid(month, day))
                continue;
            int latDouble = buffer[indexLatie++];
            int latDirection = buffer[indexLatie++];
            int lonDirection = buffer[indexLatie++];
            int lineMin = buffer[indexLatie++];

            int speed = ByteUtils.readShort(buffer, indexLatie);
            indexLatie += 2;
            // Only the first byte of this 2-byte slot is read; the index still skips both bytes.
            int broad = buffer[indexLatie];
            indexLatie += 2;
            // Latitude is stored in ten-thousandths, so 225432 becomes 22.5432; longitude gets the
            // same division when formatted.
            double latitude = (double)ByteUtils.readInt(buffer, indexLatie) / 10000;
            indexLatie += 4;
            int longitude = ByteUtils.readInt(buffer, indexLatie);
            indexLatie += 4;
            int heading = ByteUtils.readInt(buffer, indexLatie);
            indexLatie += 4;
            int altitude = ByteUtils.readInt(buffer, indexLatie);
            indexLatie += 4;
            int accelX= ByteUtils.readShort(buffer, indexLatie);
            indexLatie += 2;
            int accelY= ByteUtils.readShort(buffer, indexLatie);
            indexLatie += 2;
            // Speed is stored in hundredths, so 3456 prints as 34.6 with %.1f. The column order
            // here differs from the km/h lines the other handlers write.
            String data = String.format("20%02d/%02d/%02d %02d:%02d:%02d %c:%f %c:%f %d %.2f %.1f - - - %.2f %d %d %d %d",
                    year, month, day, hour, minute, second, latDirection, latitude, lonDirection, (double)longitude/10000,
                    lineMin, (double)altitude, (double)speed/100, (double)heading, status, broad, accelX, accelY);
            // Only north/east records are written and counted; other hemisphere pairs are logged
            // and dropped.
            if (latDirection == 'N' && lonDirection == 'E'){
                fw.write(data);
                fw.write("\n");
                ++count;
            }else
            {
                Logger.error(TAG, "latDouble error");
            }
        }
    }


    /**
     * Parses one dataType_LIANZHONGXIN record: six 4-byte date and time ints, then eleven 8-byte
     * slots, 112 bytes in all. It returns the written line, or null on a rejected record;
     * phaserLocalFile uses that null when testing this layout as a fallback.
     */
    private String handleLianZhongXinData(FileWriter fw, byte[] buffer, int index) throws IOException {
        int year = ByteUtils.readInt(buffer, index);
        index += 4;
        int month = ByteUtils.readInt(buffer, index);
        index += 4;
        int day = ByteUtils.readInt(buffer, index);
        index += 4;
        // 格林尼治时间转换为北京时间
        int hour = (ByteUtils.readInt(buffer, index) + 8) % 24;
        index += 4;
        int minute = ByteUtils.readInt(buffer, index);
        index += 4;
        int second = ByteUtils.readInt(buffer, index);
        index += 4;
        if (GpsDataPhraseHandler.isLineDataValid(month, day)) {
            if (hour < 8) {
                // A UTC hour of 16 or later falls on the next day in Beijing time.
                int[] date = ParserUtils.nextDay(year, month, day);
                year = date[0];
                month = date[1];
                day = date[2];
            }
            // Each hemisphere letter is a 4-byte int inside an 8-byte slot, so the index moves 8.
            int latDirection = ByteUtils.readInt(buffer, index);
            index += 8;
            double latitude = ByteUtils.readDouble(buffer, index);
            index += 8;
            int lonDirection = ByteUtils.readInt(buffer, index);
            index += 8;
            double longitude = ByteUtils.readDouble(buffer, index);
            index += 8;
            // Speed is printed as stored, without the 1.852 factor the float layouts apply.
            double speed = ByteUtils.readDouble(buffer, index);
            index += 8;
            double A = ByteUtils.readDouble(buffer, index);
            index += 8;
            double H = ByteUtils.readDouble(buffer, index);
            index += 8;
            byte reserved = buffer[index];
            index += 8;
            double X = ByteUtils.readDouble(buffer, index);
            index += 8;
            double Y = ByteUtils.readDouble(buffer, index);
            double Z = ByteUtils.readDouble(buffer, index + 8);
            String data = String.format("20%02d/%02d/%02d %02d:%02d:%02d %c:%f %c:%f %.2f km/h x:%.3f y:%.3f z:%.3f A:%.1f H:%.1f -",
                    year, month, day, hour, minute, second, latDirection, latitude, lonDirection, longitude, speed, X, Y, Z, A, H);
            fw.write(data);
            fw.write("\n");
            ++count;
            // Clearing errCount here makes the limit count rejections since this handler's last
            // accepted record.
            errCount = 0;
            return data;
        }
        // In the fallback path handleNvtData has already counted the same block, so each bad block
        // adds 2. Starting from zero, the third bad block takes errCount from 5 to 6 and throws.
        ++errCount;
        if (errCount > 5) {
            throw new IOException("the gps data error count > 5");
        }
        return null;
    }

    /**
     * 小时加 8 将格林尼治时间换算为北京时间
     * @param fw 输出文件
     * @param buffer 读取的数据
     * @param index 数据在缓冲区中的位置
     * @return 解析出的一行数据，无效时为 null
     */
    private String handleNvtData(FileWriter fw, byte[] buffer, int index) throws IOException{
        // Handles layouts 2, 3 and 6, with 2 and 6 skipping 32 bytes first. Hour comes before the
        // date, then the float fields and a layout-specific tail follow. A null return tells the
        // caller to try handleLianZhongXinData.
        String data = null;
        if (dataType == dataType_JINGUANG || dataType == dataType_JINGUANG_2){
            index += 32;
        }
        int hour = (ByteUtils.readInt(buffer, index)+8) % 24;
        index += 4;
        int minute = ByteUtils.readInt(buffer, index);
        index += 4;
        int second = ByteUtils.readInt(buffer, index);
        index += 4;
        int year = ByteUtils.readInt(buffer, index);
        index += 4;
        int month = ByteUtils.readInt(buffer, index);
        index += 4;
        int day = ByteUtils.readInt(buffer, index);
        index += 4;
        if (GpsDataPhraseHandler.isLineDataValid(month, day)) {
            if (hour < 8) {
                // A UTC hour of 16 or later falls on the next day in Beijing time.
                int[] date = ParserUtils.nextDay(year, month, day);
                year = date[0];
                month = date[1];
                day = date[2];
            }
            ++index;
            int north = buffer[index++];
            int east = buffer[index++];
            ++index;
            float latDouble = ByteUtils.readFloat(buffer, index);
            index += 4;
            float lonDouble = ByteUtils.readFloat(buffer, index);
            index += 4;
            float speed = ByteUtils.readFloat(buffer, index) * 1.852f;
            float A = 0;
            index += 4;
            A = ByteUtils.readFloat(buffer, index);
            index += 4;
            float X = 0.0f;
            float Y = 0.0f;
            float Z = 0.0f;
            float H = 0.0f;
            // Literal 2 is dataType_JINGUANG. Its tail is a height float, replaced by 0 when
            // GpsDataPhraseHandler.isHightInvalid rejects it.
            if (dataType == 2) {
                H = ByteUtils.readFloat(buffer, index);
                if (GpsDataPhraseHandler.isHightInvalid(H)){
                    H = 0.0f;
                }
                data = String.format("20%02d/%02d/%02d %02d:%02d:%02d %c:%f %c:%f %.2f km/h - - - A:%.1f H:%.1f -",
                        year, month, day, hour, minute, second, north, latDouble, east, lonDouble, speed, A, H);
            } else if (dataType == 6) {
                // Layout 6 stores three axis floats in consecutive 4-byte slots instead of a
                // height.
                X = ByteUtils.readFloat(buffer, index);
                Y = ByteUtils.readFloat(buffer, index + 4);
                Z = ByteUtils.readFloat(buffer, index + 8);
                data = String.format("20%02d/%02d/%02d %02d:%02d:%02d %c:%f %c:%f %.2f km/h x:%.3f y:%.3f z:%.3f A:%.1f - -",
                        year, month, day, hour, minute, second, north, latDouble, east, lonDouble, speed, X, Y, Z, A);
            } else {
                // Layout 3 has no tail, so the axis and height columns are dashes.
                data = String.format("20%02d/%02d/%02d %02d:%02d:%02d %c:%f %c:%f %.2f km/h - - - A:%.1f - -",
                        year, month, day, hour, minute, second, north, latDouble, east, lonDouble, speed, A);
            }
            fw.write(data);
            fw.write("\n");
            ++count;
        } else {
            // A rejection also leaves data null, which sends phaserLocalFile to the fallback.
            ++errCount;
            if (errCount > 5){
                throw new IOException("the gps data error count > 5");
            }
        }
        return data;
    }

    /**
     * Resets the shared state, samples the input at evenly spaced offsets and writes every decoded
     * line to the path in to. Exceptions, including the errCount abort, are logged and swallowed.
     */
    @Override
    public boolean phaserLocalFile(String filePath, String to, int duration) {
        dataType = -1;
        count = 0;
        errCount = 0;

        long startTime = System.currentTimeMillis();
        FileWriter fw = null;
        RandomAccessFile input = null;
        try {
            // The writer opens before the length check, so an empty output file exists even when
            // inputs of 1 MiB or less return false.
            fw = new FileWriter(to);
            input = new RandomAccessFile(filePath, "r");
            long fileLen = input.length();
            if (fileLen <= 1024 * 1024) {
                return false;
            }
            long averageDuration = 60;
            if (duration > 0 && duration <= 60 * 60) {
                averageDuration = duration;
            }
            // For a 60,000,000-byte file and duration 60, averageLen = 1,000,000 * 0.9 = 900,000
            // and pointCount = 66. Windows start every 900,000 bytes, and with the 360 extra
            // buffer bytes each overlaps the next.
            int averageLen = (int)(fileLen / averageDuration * 0.9);
            int pointCount = (int)(fileLen / averageLen);
            byte[] buffer = new byte[averageLen + 360];
            int endIndex = 0;
            for (int i = 0; i < pointCount; ++i) {
                input.seek((long) i * averageLen);
                int len = input.read(buffer);
                // Short reads, such as near the end of the file, are skipped.
                if (len < (averageLen + 360) / 2)
                    continue;
                // Stopping 7 bytes before len keeps the seven-byte marker test inside the read
                // data.
                for (int idx = 0; idx < len - "freeGPS".length(); ++idx) {
                    if (buffer[idx] == 'f'
                            && (char) buffer[idx + 1] == 'r'
                            && (char) buffer[idx + 2] == 'e'
                            && (char) buffer[idx + 3] == 'e'
                            && (char) buffer[idx + 4] == 'G'
                            && (char) buffer[idx + 5] == 'P'
                            && (char) buffer[idx + 6] == 'S') {
                        // The layout tag sits 12 bytes past the marker start: the 7 marker bytes
                        // plus 5.
                        endIndex = idx + "freeGPS".length() + 5;
                        // Three-byte tags select 2, 6 or dataType_YOUQING. Otherwise a nonzero
                        // byte followed by three zeros selects 3, and anything else selects 1.
                        if (dataType == -1) {
                            if ((char) buffer[endIndex] == 'g'
                                    && (char) buffer[endIndex + 1] == 'p'
                                    && (char) buffer[endIndex + 2] == 's')
                                dataType = 2;
                            else if ((char) buffer[endIndex] == 'J'
                                    && (char) buffer[endIndex + 1] == 'H'
                                    && (char) buffer[endIndex + 2] == 'T')
                                dataType = 6;
                            else if ((char) buffer[endIndex] == 'Y'
                                    && (char) buffer[endIndex + 1] == 'O'
                                    && (char) buffer[endIndex + 2] == 'U') {
                                dataType = dataType_YOUQING;
                            } else {
                                if (buffer[endIndex] != 0 && (char) buffer[endIndex + 1] == 0 && (char) buffer[endIndex+2] == 0 && (char) buffer[endIndex+3] == 0)
                                    dataType = 3;
                                else
                                    dataType = 1;
                            }
                        }

                        if (dataType == 1){
                            handleMeixinXbData(fw, buffer, endIndex);
                        }
                        else if (dataType == dataType_YOUQING){
                            handleYouQINData(fw, buffer, endIndex);
                        }
                        else if (dataType == dataType_LIANZHONGXIN){
                            handleLianZhongXinData(fw, buffer, endIndex);
                        }
                        else{
                            // 按默认格式解析失败时，尝试联众信格式
                            String firstData = handleNvtData(fw, buffer, endIndex);
                            if (StringUtils.isEmpty(firstData)){
                                String secondData = handleLianZhongXinData(fw, buffer, endIndex);
                                if (StringUtils.isNotEmpty(secondData)){
                                    // After this switch, later blocks go straight to
                                    // handleLianZhongXinData.
                                    dataType= dataType_LIANZHONGXIN;
                                }
                            }
                        }
                        // Only the first marker in each window is parsed.
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Logger.printException(TAG, e);
        } finally {
            // Both streams are closed on every path, including the early false return.
            IoUtils.closeQuietly((Closeable) input);
            IoUtils.closeQuietly(fw);
        }
        long endTime = System.currentTimeMillis();
        Logger.debug(TAG, "cost:" + (endTime - startTime) + ",count:" + count);
        // Success depends only on count, so a scan that aborts after writing a line still returns
        // true.
        return (count >= 1);
    }

    /**
     * Remote files are not handled; false is returned for any input.
     */
    @Override
    public boolean phaserHttpFile(String url, String path) {
        return false;
    }

    /**
     * Likewise returns false for any device and track without reading or changing them.
     */
    @Override
    public boolean phraseHttpTxt(Device device, VTrack track) {
        return false;
    }
}
