/*
 * Scans a local video stream file for embedded JSON GPS records and writes one formatted track
 * line per record to a text file. phaserLocalFile reads the file in 188000-byte chunks into a
 * shared buffer and finds each record by its {"H prefix and the next closing brace. It parses the
 * record with org.json and hands it to phraseOneBlockGpsJson, which converts the speed and builds
 * the line. The count and errCount fields are reset on each call and shared with that helper, so
 * two calls on one instance at once would mix their counts. The HTTP methods return false.
 */
package com.dalterex.app.core.modules.album.handler.parser;

import app.util.StringUtils;
import lib.common.core.base.util.IoUtils;
import lib.base.util.Logger;
import app.kit.base.common.util.ThreadUtil;

import com.dalterex.app.core.modules.album.handler.GpsDataPhraseHandler;
import com.dalterex.app.core.modules.album.model.VTrack;
import com.dalterex.app.core.modules.camera.model.Device;

import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.json.JSONObject;

public class ICatchSocGpsParser implements IGpsParser {
    public static String TAG = "ICatchSocGpsParser";
    public static final int BLOCK_SIZE = 188000;
    public final byte[] tsDataBuffer = new byte[BLOCK_SIZE];
    public int count = 0;
    public int errCount = 0;

    @Override
    public boolean phraseHttpTxt(Device device, VTrack vTrackInfo) {
        return false;
    }

    @Override
    public boolean phaserLocalFile(String tsFileName, String gpsOutPutFileName, int duration) {
        count = 0;
        errCount = 0;
        FileWriter txtWriter = null;
        RandomAccessFile reader = null;
        try {
            // Every call waits five seconds before opening the file.
            ThreadUtil.sleep(5 * 1000);
            reader = new RandomAccessFile(tsFileName, "r");
            long length = reader.length();
            // A file no larger than one chunk returns false without creating the output file.
            if(length > BLOCK_SIZE) {
                long readLength = length;
                if(duration > 0) {
                    // With a positive duration, reading stops at this byte budget, which is
                    // checked before each chunk. For example, duration 120 gives 200000, so two
                    // chunks (376000 bytes) are read. The int product overflows for durations
                    // above 21474.
                    readLength = duration * 100000 / 60;
                }

                txtWriter = new FileWriter(gpsOutPutFileName);
                long pos = 0;
                while (pos < readLength) {
                    int readCount = reader.read(tsDataBuffer);
                    if (readCount < 0) {
                        break;
                    }
                    int startPos = 0;
                    // Stopping three bytes short keeps the startPos + 2 lookahead inside the bytes
                    // read.
                    int lastPos = readCount - 3;
                    // parse every JSON record in this block
                    while (startPos < lastPos) {
                        //find first is '{'
                        boolean find = false;
                        while (startPos < lastPos) {
                            if (
                                    (tsDataBuffer[startPos] == '{')
                                            && (tsDataBuffer[startPos + 1] == '"')
                                            && (tsDataBuffer[startPos + 2] == 'H')
                                    ) {
                                find = true;
                                break;
                            }
                            startPos++;
                        }
                        if (find) {
                            // A record ends at the first '}' after its start. When no '}' follows
                            // in the buffer, the rest of this chunk is skipped.
                            int endPos = findStringEndPos(tsDataBuffer, startPos, '}');
                            if (endPos > 0) {
                                String gpsInfo = new String(tsDataBuffer, startPos, endPos - startPos + 1);
                                Logger.d(TAG, "gps info:" + gpsInfo);
                                // A malformed record throws here, which ends the whole parse
                                // through the outer catch; lines already written are kept.
                                JSONObject jsonObject = new JSONObject(gpsInfo);
                                String gpsLineStr = phraseOneBlockGpsJson(jsonObject);
                                if(!StringUtils.isEmpty(gpsLineStr)) {
                                    txtWriter.write(gpsLineStr);
                                    txtWriter.write("\n");
                                    count++;
                                }
                                startPos = endPos + 1;
                            } else {
                                break;
                            }
                        } else {
                            break;
                        }
                    }
                    // pos counts the bytes actually read, so a short final read adds less than a
                    // full chunk.
                    pos += readCount;
                }
            } else {
                return false;
            }
        } catch (Exception e) {
            Logger.e(TAG, e);
        } finally {
            IoUtils.close(reader);
            IoUtils.close(txtWriter);
        }

        Logger.d(TAG, "phrase data count :" + (count));
        return count >= 1;
    }

    /**
     * Returns the first index of endChar at or after startPos, searching to the end of the whole
     * buffer, or -1 when it is absent.
     */
    public static int findStringEndPos(byte[] dataBuffer, int startPos, char endChar) {
        for(int i = startPos ; i < dataBuffer.length ; i++) {
            if(dataBuffer[i] == endChar) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Formats one GPS JSON record as a track line.
     *
     * @param jsonObject GPS record with date, time, position, speed in knots and g-sensor values
     * @return the track line
     */
    private String phraseOneBlockGpsJson(JSONObject jsonObject) throws IOException {
        StringBuilder sb = new StringBuilder();
        String year = jsonObject.optString("MYear");
        String month = jsonObject.optString("MMonth");
        String day = jsonObject.optString("MDay");
        // Month and day are parsed from strings, so a missing field (optString gives an empty
        // string) throws NumberFormatException and ends the parse. A record with an invalid date
        // is still formatted and written; only the sixth invalid record throws, which aborts the
        // file.
        if(!GpsDataPhraseHandler.isLineDataValid(Integer.valueOf(month), Integer.valueOf(day))) {
            errCount++;
            if(errCount > 5) {
                throw new IOException("the gps data error count > 5");
            }
        }
        String hour = jsonObject.optString("MHour");
        String minute = jsonObject.optString("MMinute");
        String second = jsonObject.optString("MSecond");

        String SN = jsonObject.optString("NS");
        String OLatitude = jsonObject.optString("OLatitude");

        String EW = jsonObject.optString("EW");
        String OLongitude = jsonObject.optString("OLongitude");

        // speed knot转km/h km/h=(knot)/0.54
        String SpeedStr = jsonObject.optString("Speed");
        float speed = Float.valueOf(SpeedStr);
        // Knots become km/h by multiplying by 1.852, so 10 knots gives 18.52.
        float speed_km = speed * 1.852f;

        String gsensorX = jsonObject.optString("GsensorX");
        String gsensorY = jsonObject.optString("GsensorY");
        String gsensorZ = jsonObject.optString("GsensorZ");

        // The fields are separated by spaces: the date joined with slashes, the time with colons,
        // the hemisphere:value pairs, the speed followed by km/h, the three g-sensor values and
        // three "-" fields.
        sb  .append(year)
                .append("/").append(month)
                .append("/").append(day)
                .append(" ").append(hour)
                .append(":").append(minute)
                .append(":").append(second)
                .append(" ").append(SN).append(":").append(OLatitude)
                .append(" ").append(EW).append(":").append(OLongitude)
                .append(" ").append(speed_km)
                .append(" ").append("km/h")
                .append(" ").append("x:").append(gsensorX)
                .append(" ").append("y:").append(gsensorY)
                .append(" ").append("z:").append(gsensorZ)
                .append(" ").append("-")
                .append(" ").append("-")
                .append(" ").append("-");
        return sb.toString();
    }

    @Override
    public boolean phaserHttpFile(String fileName, String outPutFileName) {
        return false;
    }


}
