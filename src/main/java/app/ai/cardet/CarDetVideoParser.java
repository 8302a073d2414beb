/*
 * Turns a video file into per-frame lane-line and car detection results, and writes them to a
 * cache file through ArDataUtils. parseVideo is the entry point on the shared singleton. It
 * prepares the detector files once, and returns early when the result file or a placeholder for
 * the video already exists. Otherwise it opens the first video track with MediaExtractor and
 * MediaCodec and hands both to decodeFrames. decodeFrames feeds samples through the decoder,
 * passes every sampleInterval-th decoded frame to detectFrame (which fills laneLineMap and
 * carInfoMap), then saves the maps and removes the placeholder. destroy clears the maps and
 * deletes the two detector files, so the next parse prepares them again.
 */
package app.ai.cardet;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;

import androidx.annotation.RequiresApi;

import app.util.FileUtils;
import lib.base.util.Logger;

import com.dalterex.app.core.libs.ai.CarDetectLib;
import com.dalterex.app.core.libs.ai.model.CarInfoData;
import com.dalterex.app.core.libs.ai.model.LaneLineData;
import com.dalterex.app.core.modules.base.service.StorageMgr;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 车载ar增强功能：解析视频文件
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class CarDetVideoParser {
    public static String logTag = "CarDetVideoParser";
    public static final String SRC_FILE_NAME = "donggan_today.m4a";  //原始文件
    public static final String DEST_FILE_NAME = StorageMgr.TEMP_OTHER_FILE_PATH; //网络算法文件存放目录
    public static final String NETWORK_FILE_NAME = "1.dat";
    public static final String WEIGHT_FILE_NAME = "2.dat";
    public static final int FRAME_MAX_CAR = 5;   //从CarDetResult返回的最多的车辆
    public static boolean isArDebug = false;    //调试信息

    /**
     * Single shared instance; all parse state lives in its fields, and each parseVideo call clears
     * the maps before filling them.
     */
    public static CarDetVideoParser instance;
    public String arInfoPath;    //目标缓存的ar信息文件
    public String placeholderPath;    //目标占位符文件

    public long videoDurationUs; //视频时长

    /**
     * Replaced by the track's KEY_FRAME_RATE when that lies in 1..239; otherwise the value already
     * held stays.
     */
    public int frameRate = 30;   //frame rate:default 30;
    /**
     * Used by the decoder skip test, by CarDetInit, by the frame time in detectFrame and by the
     * rate passed to saveArData; with 2, decoded frames 0, 2, 4 are analysed.
     */
    public int sampleInterval = 2;   //ai inference 抽帧间隔,数字越大，抽帧间隔越大

    /**
     * Keyed by the sampled-frame counter (0, 1, 2...), not the decoded frame index; insertion
     * order keeps the frames in sequence.
     */
    public Map<Integer, LaneLineData> laneLineMap = new LinkedHashMap<>();   //第几帧的车道线ar信息
    public Map<Integer, List<CarInfoData>> carInfoMap = new LinkedHashMap<>();  //第几帧的车辆ar信息

    /**
     * Set once the detector files have been prepared; destroy resets it so the next parseVideo
     * prepares them again.
     */
    public volatile boolean initialized = false;   //是否处理过网络文件

    /**
     * Lazily creates the instance, taking the class lock only while it is still null and checking
     * again inside the lock so two first callers get one object.
     */
    public static CarDetVideoParser getInstance() {
        if (instance == null) {
            synchronized (CarDetVideoParser.class) {
                if (instance == null) {
                    instance = new CarDetVideoParser();
                }
            }
        }
        return instance;
    }

    /**
     * @param videoPath 视频文件
     */
    public synchronized void parseVideo(String videoPath) {
        // The result of isArFilesReady is only logged, and initialized is set even when that
        // result is false.
        if (!initialized) {
            //准备好网络算法文件
            boolean handleDestDatRst = ArDataUtils.isArFilesReady(StorageMgr.APP_MUSIC_THUMB_PATH + SRC_FILE_NAME, DEST_FILE_NAME, NETWORK_FILE_NAME, WEIGHT_FILE_NAME);
            Logger.d(logTag, "handle network File :" + handleDestDatRst);
            initialized = true;
        }
        // Index 0 is the result file and index 1 the placeholder; decodeFrames reads both fields
        // later to save the data and clean up.
        String[] arPaths = ArDataUtils.getArPaths(videoPath);
        arInfoPath = arPaths[0];
        placeholderPath = arPaths[1];

        Logger.d(logTag, "start phrase ar info from :" + videoPath);

        File cacheFile = new File(arInfoPath);
        if (cacheFile.exists()) {
            Logger.d(logTag, " exist, ar info from :" + arInfoPath);
            return;
        }
        File placeholderFile = new File(placeholderPath);
        // A placeholder without a result file means this video's parse is underway or did not
        // complete, so nothing is done.
        if (placeholderFile.exists()) {
            Logger.d(logTag, "end phrase ar info from :" + placeholderPath + ", rst: placeHold exist.");
            return;
        }
        //创建占位符文件，避免重复解析
        try {
            // A failure to create the placeholder is only logged; decoding still goes ahead.
            placeholderFile.createNewFile();
            Logger.d(logTag, "tp phrase ar info from :" + placeholderPath + ", create hold place.");
        } catch (IOException e) {
            Logger.e(logTag, e);
        }
        // Cleared here, before decoding, so the saved maps hold only this video's frames.
        laneLineMap.clear();
        carInfoMap.clear();

        MediaExtractor videoExtractor = null;
        MediaCodec codec = null;
        try {
            File videoFile = new File(videoPath);
            videoExtractor = new MediaExtractor();
            videoExtractor.setDataSource(videoFile.getPath());

            int videoIndex = findVideoTrack(videoExtractor);
            if (videoIndex < 0) {
                throw new InvalidParameterException("no video track found:" + videoPath);
            }

            videoExtractor.selectTrack(videoIndex);
            MediaFormat mediaFormat = videoExtractor.getTrackFormat(videoIndex);
            // The decoder type follows the track's MIME string, for example video/avc.
            codec = MediaCodec.createDecoderByType(mediaFormat.getString(MediaFormat.KEY_MIME));

            try {
                //从mediaFormat取持续时长及帧率
                videoDurationUs = mediaFormat.getLong(MediaFormat.KEY_DURATION);
                int fRate = mediaFormat.getInteger(MediaFormat.KEY_FRAME_RATE);
                this.frameRate = (fRate > 0 && fRate < 240) ? fRate : frameRate;
                Logger.d(logTag, "found durationUs:" + videoDurationUs + ", fRate:" + fRate + "/frameRate:" + frameRate);
            } catch (Exception e) {
                Logger.w(logTag, "get mediaFormat info failed.");
            }

            decodeFrames(codec, videoExtractor, mediaFormat);

        } catch (Exception e) {
            // Any failure in setup or decoding is only logged; the finally block still stops and
            // releases the codec and the extractor.
            Logger.d(logTag, "" + e);
        } finally {
            if (codec != null) {
                codec.stop();
                codec.release();
            }
            if (videoExtractor != null) {
                videoExtractor.release();
            }
        }
    }


    /**
     * 找到第一个Video track.
     *
     * @param extractor
     * @return 视频轨索引，or -1 if no video.
     */
    public static int findVideoTrack(MediaExtractor extractor) {
        // Returns the first track whose MIME starts with video/, so audio or other tracks listed
        // before it are passed over.
        for (int i = 0; i < extractor.getTrackCount(); ++i) {
            MediaFormat mf = extractor.getTrackFormat(i);
            String mime = mf.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith("video/")) {
                Logger.v(logTag, " video track " + i + " ,mime:" + mime + ",format:" + mf);
                return i;
            }
        }
        return -1;
    }

    /**
     * 解码所有帧，并对抽取的帧进行ar检测
     */
    public final void decodeFrames(MediaCodec codec, MediaExtractor videoExtractor, MediaFormat format) {
        // Each dequeue waits up to 10 ms; on timeout it returns a negative index and the loop
        // simply tries again.
        final long kTimeOutUs = 10000;   //微秒
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        boolean sawInputEOS = false;
        boolean sawOutputEOS = false;

        int width = format.getInteger(MediaFormat.KEY_WIDTH);
        int height = format.getInteger(MediaFormat.KEY_HEIGHT);

        Logger.d(logTag, "mediaFormat width：" + width + " height：" + height);
        // The detector receives the frame size and the sampling interval before the codec starts;
        // its return value is only logged.
        int carInit = CarDetectLib.CarDetInit(DEST_FILE_NAME, width, height, sampleInterval);

        int curFrameIndex = 0;   //当前抽帧帧序号
        int decodedFrameIndex = 0;  //当前解码帧序号

        Logger.d(logTag, "car ar init:" + carInit);

        codec.configure(format, null, null, 0);
        codec.start();
        // Each pass may queue one input sample and drain one output buffer; the loop ends only
        // when an output buffer carries the end-of-stream flag.
        while (!sawOutputEOS) {
            if (!sawInputEOS) {
                int inputBufIndex = codec.dequeueInputBuffer(kTimeOutUs);
                if (inputBufIndex >= 0) {
                    ByteBuffer dstBuf = codec.getInputBuffer(inputBufIndex);
                    int sampleSize = videoExtractor.readSampleData(dstBuf, 0);
                    // readSampleData returns a negative size after the last sample; an empty
                    // buffer flagged end-of-stream is then queued so the decoder flushes its
                    // remaining frames.
                    if (sampleSize < 0) {
                        sawInputEOS = true;
                        codec.queueInputBuffer(inputBufIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    } else {
                        long presentationTimeUs = videoExtractor.getSampleTime();
                        codec.queueInputBuffer(inputBufIndex, 0, sampleSize, presentationTimeUs, 0);
                        // advance is called only after the sample is queued, so each sample is
                        // read exactly once.
                        videoExtractor.advance();
                    }
                }
            }

            int outputBufIndex = codec.dequeueOutputBuffer(info, kTimeOutUs);
            if (outputBufIndex >= 0) {
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    sawOutputEOS = true;
                }
                // Buffers of size 0, such as the final end-of-stream one, are not counted as
                // frames.
                boolean doRender = (info.size > 0);
                if (doRender) {
                    // With sampleInterval 2, decoded frames 0, 2 and 4 reach detectFrame as
                    // sampled indexes 0, 1 and 2.
                    if (decodedFrameIndex % sampleInterval != 0) {
                        //非抽帧帧，跳过
                        codec.releaseOutputBuffer(outputBufIndex, true);
                    } else {
                        if (isArDebug) {
                            Logger.d(logTag, "ai inference frame index：" + decodedFrameIndex);
                        }
                        ByteBuffer outputBuffer = codec.getOutputBuffer(outputBufIndex);
                        // The decoded bytes are copied out before the buffer is released, because
                        // the codec reuses that buffer afterwards.
                        byte[] data = new byte[outputBuffer.remaining()];
                        outputBuffer.get(data);
                        detectFrame(data, curFrameIndex++);
                        codec.releaseOutputBuffer(outputBufIndex, true /* render */);
                    }
                    decodedFrameIndex++;
                }
            }
        }
        //标记最后一帧解析结束
        laneLineMap.get(laneLineMap.size() - 1).setParseEnd(true);
        // Map keys run 0..n-1, so the entry at size()-1 marked above is the last sampled frame;
        // the detector is stopped before the results are written.
        CarDetectLib.CarDetStop();

        Logger.d(logTag, "car ar stop:" + carInit);
        // The rate passed is sampled frames per second, e.g. 30 / 2 = 15; the placeholder is
        // removed only after the save, so the video is skipped until the result file exists.
        ArDataUtils.saveArData(arInfoPath, frameRate / sampleInterval, laneLineMap, carInfoMap);
        FileUtils.deleteFile(placeholderPath);
    }

    /**
     * 获取第curIndex帧的车道线及车辆数据
     *
     * @param data     帧数据
     * @param curIndex 当前帧所在索引
     */
    public final void detectFrame(byte[] data, int curIndex) {
        long startTime = System.currentTimeMillis();
        // Time from the decoded position: curIndex 3 with interval 2 at 30 fps gives 3*2*1000/30 =
        // 200 ms, and decoded frame 6 on the next line.
        final int frameTime = curIndex * sampleInterval * 1000 / frameRate;
        final int curFrameIndex = curIndex * sampleInterval;
        // Frames go through one at a time: CarDetDataInput takes the raw decoded bytes, then
        // CarDetResult fills the outputs for that same frame.
        int rst = CarDetectLib.CarDetDataInput(data, 0.0f, 0.0f, 100.0f);
        if (isArDebug) {
            Logger.d(logTag, "CarDetDataInput:" + rst + ",curFrameIndex:" + curFrameIndex + ",frameTime:" + frameTime);
        }
        // CarDetResult fills up to FRAME_MAX_CAR slots; unused slots stay null and are dropped in
        // the loop below.
        CarInfoData[] carData = new CarInfoData[FRAME_MAX_CAR];
        final LaneLineData lineData = new LaneLineData();
        rst = CarDetectLib.CarDetResult(carData, lineData);

        if (isArDebug) {
            Logger.d(logTag, "inferenceFrame:end, cost:" + (System.currentTimeMillis() - startTime)
                    + "，CarDetResult:" + rst);
        }

        lineData.setFrameIndex(curFrameIndex);
        lineData.setTimeMs(frameTime);
        List<CarInfoData> carList = new ArrayList<>();
        for (int i = 0; i < carData.length; i++) {
            CarInfoData data1 = carData[i];
            if (data1 != null) {
                carList.add(data1);
                data1.setFrameIndex(curFrameIndex);
                data1.setTimeMs(frameTime);
            }
        }

        // Both maps use the sampled index as key, while the stored objects carry the decoded frame
        // index and time.
        carInfoMap.put(curIndex, carList);
        laneLineMap.put(curIndex, lineData);
    }

    /**
     * 释放网络文件
     */
    public synchronized void destroy() {
        // The maps are cleared on every call; the detector files are deleted only if they were
        // prepared.
        carInfoMap.clear();
        laneLineMap.clear();
        if (initialized) {
            // The paths are built by plain string concatenation of the destination directory and
            // each file name.
            String destDatFile = DEST_FILE_NAME + NETWORK_FILE_NAME;
            String destWeightFile = DEST_FILE_NAME + WEIGHT_FILE_NAME;
            FileUtils.deleteFile(destDatFile);
            FileUtils.deleteFile(destWeightFile);
            initialized = false;
            Logger.d(logTag, "destroy.");
        }
    }
}
