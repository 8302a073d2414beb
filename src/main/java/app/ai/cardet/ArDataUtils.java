/*
 * Stores and restores per-frame lane-line and car-detection results for a video as a JSON file,
 * and splits a packed source file into two output files. getArPaths derives both output paths from
 * a hash of the video path. isArFilesReady unpacks the video's packed data into two given paths
 * through unzipArFile, then checks that both came out non-empty. saveArData writes the frame maps
 * as {"frame_rate", "data":[...]}, with array position standing for frame index. loadArData and
 * parseArFile read that layout back into the same maps and return the frame rate, or -1 on
 * failure.
 */
package app.ai.cardet;

import app.util.FileUtils;
import lib.common.core.base.util.IoUtils;
import lib.base.util.Logger;

import com.dalterex.app.core.libs.ai.model.CarInfoData;
import com.dalterex.app.core.libs.ai.model.LaneLineData;
import com.dalterex.app.core.modules.base.service.StorageMgr;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.RandomAccessFile;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArDataUtils  {
    public static String logTag = "CarDetUtils";

    /**
     * Backslashes become forward slashes before hashing, so "a\b.mp4" and "a/b.mp4" yield the same
     * name. Index 0 is the JSON data path that loadArData reads; index 1 is the same name with
     * "_pd" appended.
     */
    public static String[] getArPaths(String videoPath){
        String md5 = FileUtils.md5(videoPath.replace("\\", "/"));
        return new String[] {StorageMgr.USER_AR_PATH + "ar_" + md5,
                StorageMgr.USER_AR_PATH + "ar_" + md5 + "_pd"};
    }

    public static boolean isArFilesReady(String videoPath, String path, String arName, String arPdName){
        String arPath = path + arName;
        String pdPath = path + arPdName;
        // Unpacking runs on every call and rewrites both targets, so the check below reflects this
        // run, not older files. A failed unpack is only logged, which leaves the size checks to
        // report it.
        unzipArFile(videoPath, new String[]{arPath, pdPath});
        File arFile = new File(arPath);
        File pdFile = new File(pdPath);
        return arFile.exists() && arFile.length() > 0 && pdFile.exists() && pdFile.length() > 0;
    }

    public static void saveArData(String arPath, int frameRate, Map<Integer, LaneLineData> laneDatas,
                                        Map<Integer, List<CarInfoData>> carDatas){
        JSONObject jsonObject = new JSONObject();
        FileWriter writer = null;
        try{
            writer = new FileWriter(arPath);
            JSONArray jsonArray = new JSONArray();
            // Frames are looked up by Integer keys 0 to size-1, so keys at or above the larger map
            // size are not written. For example, lane keys {0,1,5} with an empty car map give size
            // 3, and frame 5 is dropped.
            int size = Math.max(laneDatas.size(), carDatas.size());
            for(int i = 0; i < size; i ++){
                JSONObject contentObject = new JSONObject();
                try {
                    LaneLineData lane = laneDatas.get(i);
                    // When an index has no lane or car entry, that key is left out of the frame
                    // object rather than written as null.
                    if(lane != null){
                        contentObject.put("lane_line", lane.toJson());
                    }
                    List<CarInfoData> carInfoList = carDatas.get(i);
                    if(carInfoList != null){
                        contentObject.put("cars", CarInfoData.toCarJsonArray(carInfoList));
                    }
                } catch (Exception e) {
                    //该帧数据转换失败时跳过
                    continue;
                }
                // Frames skipped above are not appended, so after a skip the array positions no
                // longer equal the map keys. parseArFile keys by position, so it numbers every
                // later frame one lower.
                jsonArray.put(contentObject);
                if(CarDetVideoParser.isArDebug) {
                    Logger.debug(logTag, "ar frame:" + contentObject);
                }
            }
            jsonObject.put("frame_rate", frameRate);
            jsonObject.put("data", jsonArray);
            // The whole document is built in memory and written in one call. Any exception is
            // logged and the method returns normally, so callers cannot tell a partial or missing
            // file from success.
            writer.write(jsonObject.toString());
        }catch (Exception e){
            Logger.error(logTag, e);
        } finally {
            IoUtils.close(writer);
        }
    }

    public static int loadArData(String path,
                                 Map<Integer, LaneLineData> laneDatas,
                                 Map<Integer, List<CarInfoData>> carDatas){
        // Clearing first means the maps end up empty when the file is missing, and the -1 return
        // is the only sign of that.
        laneDatas.clear();
        carDatas.clear();
        // path is the video path, not the data file path, and only the first of the two derived
        // paths is read here.
        String[] arPaths = getArPaths(path);
        String arPath = arPaths[0];
        File arFile = new File(arPath);
        if(arFile.exists()){
            return parseArFile(arFile, laneDatas, carDatas);
        }
        return -1;
    }

    public static int parseArFile(File aiFile, Map<Integer, LaneLineData> laneDatas,
                                        Map<Integer, List<CarInfoData>> carDatas){
        try {
            JSONObject arFileObject = new JSONObject(FileUtils.readText(aiFile.getAbsolutePath()));
            int frameRate = arFileObject.getInt("frame_rate");
            JSONArray jsonArray = arFileObject.getJSONArray("data");
            for(int i = 0; i < jsonArray.length(); i ++){
                JSONObject contentObject = jsonArray.getJSONObject(i);
                // getJSONObject and getJSONArray throw when a key is absent. A frame saved without
                // lane_line or cars therefore ends the load with -1, while frames put before it
                // stay in the maps.
                JSONObject laneJson = contentObject.getJSONObject("lane_line");
                JSONArray carJsonArray = contentObject.getJSONArray("cars");
                LaneLineData lane = LaneLineData.fromJson(laneJson);
                // Map keys are array positions 0..n-1, matching the order in which saveArData
                // appends frames.
                laneDatas.put(i, lane);
                List<CarInfoData> carList = CarInfoData.fromJson(carJsonArray);
                carDatas.put(i, carList);
            }
            Logger.debug(logTag, "load data size:" + jsonArray.length());
            return frameRate;
        }catch (Exception e){
            Logger.error(logTag, e);
        }
        return -1;
    }

    /**
     * The source holds two files' bytes interleaved, each byte XORed with 0x35, followed by an
     * 8-byte trailer of two big-endian lengths (first file, then second). targetPaths needs at
     * least two entries.
     */
    public static void unzipArFile(String srcPath, String[] targetPaths){
        RandomAccessFile raf = null;
        FileOutputStream fos1 = null, fos2 = null;
        try {
            byte inBuffer[] = new byte[100 * 1000];
            int len = (int)new File(srcPath).length();
            raf = new RandomAccessFile(srcPath, "r");
            fos1 = new FileOutputStream(targetPaths[0]);
            fos2 = new FileOutputStream(targetPaths[1]);

            // The trailer is read from the last 8 bytes before any data is copied, which gives
            // file1Len and file2Len.
            int offset = len - 8;
            raf.seek(offset);
            byte buf4[] = new byte[4];
            byte buf4_2[] = new byte[4];
            raf.read(buf4);
            raf.read(buf4_2);

            int all = (int)new File(srcPath).length();
            Logger.debug(logTag, "all file:" + all);
            ByteArrayOutputStream bos = new ByteArrayOutputStream(inBuffer.length);
            ByteArrayOutputStream bos2 = new ByteArrayOutputStream(inBuffer.length);

            int file1Len = readIntBigEndian(buf4, 0);
            int file2Len = readIntBigEndian(buf4_2, 0);
            Logger.debug(logTag, "unzip file1:" + file1Len +
                    ",file2:" + file2Len);
            int count1 = 0, count2 = 0;
            int read = 0;
            long start = System.currentTimeMillis();
            raf.seek(0);
            while (true) {
                bos.reset();
                bos2.reset();
                read = raf.read(inBuffer);
                // Only a short, non-empty read counts as the final chunk; its count is cut by 8 so
                // the trailer bytes are not written as data.
                if(read < inBuffer.length && read > 0) {
                    read -= 8;
                }
                // Bytes are taken in pairs: the even one goes to the first file and the odd one to
                // the second while each still needs bytes, and once one is full the other takes
                // both. With file1Len 3 and file2Len 5, bytes b0..b7 go b0, b2, b4 to the first
                // file and b1, b3, b5, b6, b7 to the second.
                for (int i = 0; i < read-1; i = i + 2) {
                    if (count1 < file1Len) {
                        bos.write(inBuffer[i] ^ 0x35);
                        count1 ++;
                    } else {
                        bos2.write(inBuffer[i] ^ 0x35);
                        count2 ++;
                    }
                    if (count2 < file2Len) {
                        bos2.write(inBuffer[i + 1] ^ 0x35);
                        count2 ++;
                    } else {
                        bos.write(inBuffer[i + 1] ^ 0x35);
                        count1 ++;
                    }
                }
                // A leftover single byte from an odd count goes to the first file until that file
                // is full. At end of stream read is -1, and -1 % 2 is -1 in Java, so this step is
                // skipped.
                if(read % 2 == 1) {
                    if(count1 < file1Len) {
                        bos.write(inBuffer[read-1] ^ 0x35);
                    } else {
                        bos2.write(inBuffer[read-1] ^ 0x35);
                    }
                }

                // Each chunk is flushed to disk before the next read, so memory per output stays
                // at the 100000-byte buffer size.
                bos.writeTo(fos1);
                bos2.writeTo(fos2);

                // The exit check comes after the writes. On the -1 pass both buffers were reset
                // and the loops do not run, so nothing is written.
                if (read == -1) {
                    break;
                }
            }

            Logger.debug(logTag, "unzip cost(ms):" + (System.currentTimeMillis() - start));
            int fileSize = (int)new File(targetPaths[0]).length();
            int fileSize2 = (int)new File(targetPaths[1]).length();
            Logger.debug(logTag, "unzip done:" + fileSize + "/" +fileSize2);
        } catch (Exception e) {
            Logger.error(logTag, e);
        } finally {
            IoUtils.close(raf);
            IoUtils.close(fos1);
            IoUtils.close(fos2);
        }
    }

    /**
     * 从byte数组中取int数值，按高位在前、低位在后的顺序
     *
     * @param src    byte数组
     * @param offset 从数组的第offset位开始
     * @return int数值
     */
    public static int readIntBigEndian(byte[] src, int offset) {
        int value;
        // Masking each byte with 0xFF stops sign extension. For {0x00,0x00,0x01,0x02} the result
        // is 258, and a first byte of 0x80 or above yields a negative int.
        value = ((src[offset] & 0xFF) << 24)
                | ((src[offset + 1] & 0xFF) << 16)
                | ((src[offset + 2] & 0xFF) << 8)
                | (src[offset + 3] & 0xFF);
        return value;
    }
}
