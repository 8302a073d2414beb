/*
 * Builds a track file from a camera's NMEA text log. phraseHttpTxt derives the log's path by
 * swapping the video's extension for ".txt". phaserHttpFile downloads the log into the temporary
 * cache, and phaserLocalFile turns each RMC sentence into one output line through
 * ParserUtils.parseVideoGPRMC. The downloaded copy is deleted afterwards, and success means at
 * least one line was written.
 */
package com.dalterex.app.core.modules.album.handler.parser;

import app.util.FileUtils;
import app.util.StringUtils;
import lib.base.util.Logger;
import lib.common.core.base.util.IoUtils;
import lib.net.http.download.FileDownloader;

import com.dalterex.app.core.modules.album.model.VTrack;
import com.dalterex.app.core.modules.base.service.StorageMgr;
import com.dalterex.app.core.modules.camera.model.Device;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * GPS tracks of OULI cameras: the camera keeps the NMEA log of each video as a text file of the
 * same name (".txt") beside it; its RMC sentences are turned into track lines.
 */
public class OuliSpGpsParser implements IGpsParser {
    public static final String TAG = "OuliSpGpsParser";

    /** Fetches the NMEA text of the track's video from the camera and writes the track file. */
    @Override
    public boolean phraseHttpTxt(Device device, VTrack track) {
        // Example: /CARDV/MOVIE/x.MOV gives /CARDV/MOVIE/x.txt, which the file transport layer
        // resolves to a full URL; the track is written to track.localUrl.
        String remotePath = FileUtils.removeExtension(track.associaVideoUrl) + ".txt";
        return phaserHttpFile(device.getTransportLayer(Device.FILE_TP).resolve(remotePath), track.localUrl);
    }

    /** Writes a track line for every valid RMC sentence of a local NMEA text. */
    @Override
    public boolean phaserLocalFile(String localFileName, String gpsOutPutFileName, int duration) {
        int count = 0;
        BufferedReader reader = null;
        FileWriter writer = null;
        try {
            // US-ASCII is enough because NMEA sentences are plain ASCII text.
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(localFileName),
                    StandardCharsets.US_ASCII));
            // The output file is opened before any sentence is read, so it exists, possibly empty,
            // even when false is returned.
            writer = new FileWriter(gpsOutPutFileName);
            String line;
            while ((line = reader.readLine()) != null) {
                // Any line holding "RMC" is passed on, which covers both $GPRMC and $GNRMC; other
                // sentence types are skipped.
                if (!line.contains("RMC")) {
                    continue;
                }
                String lineStr = ParserUtils.parseVideoGPRMC(line);
                // parseVideoGPRMC returns null for a sentence without a valid fix, so such lines
                // are dropped and not counted.
                if (!StringUtils.isEmpty(lineStr)) {
                    writer.write(lineStr);
                    writer.write("\n");
                    count++;
                }
            }
        } catch (Exception e) {
            // A failure partway through keeps the lines already written, because finally still
            // closes the writer, and count reflects them.
            Logger.e(TAG, e);
        } finally {
            IoUtils.close(reader);
            IoUtils.close(writer);
        }
        Logger.d(TAG, "count:" + count);
        return count >= 1;
    }

    /** Downloads the NMEA text at remoteUrl into the temporary folder and parses it. */
    @Override
    public boolean phaserHttpFile(String remoteUrl, String outPutFileName) {
        // The "nmea_" prefix keeps these copies apart from the "gps_" video copies in the same
        // cache folder.
        File tmp = new File(StorageMgr.TEMP_CACHE_FILE_PATH + "nmea_" + FileUtils.getFileName(remoteUrl));
        try {
            new FileDownloader().download(remoteUrl, tmp);
            return phaserLocalFile(tmp.getAbsolutePath(), outPutFileName, 0);
        } catch (Exception e) {
            Logger.e(TAG, e);
            return false;
        } finally {
            // finally runs after phaserLocalFile has returned, so the copy is deleted only once
            // parsing is done.
            tmp.delete();
        }
    }
}
