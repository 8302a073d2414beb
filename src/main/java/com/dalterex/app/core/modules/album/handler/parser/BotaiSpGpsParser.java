/*
 * Extracts GPS text lines from the tail of a local recording, where fixed 132-byte blocks are
 * stored, and copies each dated line to a text file prefixed with the shared SP: flag and BOTAI.
 * The final block gives the block count, and that count sets where reading starts. Each block then
 * carries an index and a NUL-terminated text line. phraseHttpTxt and phaserHttpFile return false,
 * so only local parsing produces output.
 */
package com.dalterex.app.core.modules.album.handler.parser;

import lib.common.core.base.util.ByteUtils;
import lib.common.core.base.util.IoUtils;
import lib.base.util.Logger;
import lib.shared.core.net.http.HttpFileReader;

import com.dalterex.app.core.modules.album.model.VTrack;
import com.dalterex.app.core.modules.camera.model.Device;

import java.io.FileWriter;
import java.io.RandomAccessFile;

public class BotaiSpGpsParser implements IGpsParser {

    public static final int BLOCK_SIZE = 132;
    public static String TAG = "BotaiSpGpsParser";

    @Override
    public boolean phraseHttpTxt(Device device, VTrack vTrackInfo) {
        return false;
    }

    @Override
    public boolean phaserLocalFile(String fileName, String outPutFileName, int duration) {
        long startTime = System.currentTimeMillis();
        RandomAccessFile reader = null;
        FileWriter writer = null;
        int count = 0;
        try {
            reader = new RandomAccessFile(fileName, "r");
            if(reader.length() > 8) {
                // the last block starts with the number of GPS blocks stored at the end of the file
                reader.seek(reader.length() - BLOCK_SIZE);
                byte[] dataBuffer = new byte[BLOCK_SIZE];
                int readCount = reader.read(dataBuffer);
                if(readCount == BLOCK_SIZE) {
                    // The first int of the final block is the block count. Only values from 4 to
                    // 999 are accepted; any other value creates no output file, and the call
                    // returns false.
                    int totalCount = ByteUtils.readInt(dataBuffer, 0);
                    if(totalCount > 3 && totalCount < 1000) {
                        writer = new FileWriter(outPutFileName);
                        //提取文件
                        reader.seek(reader.length() - totalCount * BLOCK_SIZE);

                        for(int i = 0 ; i < totalCount ; i++) {
                            readCount = reader.read(dataBuffer);
                            // each block: index, then a NUL-terminated text line at offset 4
                            int checkCount = ByteUtils.readInt(dataBuffer, 0);
                            // An index below the loop position or above the count ends the scan,
                            // and lines already written are kept.
                            if(checkCount >= i && checkCount <= totalCount) {
                                // A short read skips this block, but the loop goes on to the next
                                // one.
                                if(readCount == BLOCK_SIZE) {
                                    int strEndPos = findStringEndPos(dataBuffer, 4);
                                    String lineStr = new String(dataBuffer, 4, strEndPos - 4);
                                    // Only lines whose trimmed text starts with "20" are counted
                                    // and written.
                                    if(lineStr.trim().length() > 0 && lineStr.trim().startsWith("20")) {
                                        count++;
                                        writer.write(GPS_LINE_SP_FLAG + "BOTAI " + lineStr);
                                        writer.write("\n");
                                    }
                                }
                            } else {
                                break;
                            }
                        }
                    }
                }

            } else {
                return false;
            }
        } catch (Exception e) {
            Logger.e(e.getMessage(), e);
        } finally {
            IoUtils.close(reader);
            IoUtils.close(writer);
        }
        Logger.d(TAG, "cost:" + (System.currentTimeMillis() - startTime) + ",count:" + count);
        return count >= 1;
    }

    /**
     * Returns the index of the first NUL at or after startPos, or the buffer length when there is
     * none. A line without a terminator therefore runs to the end of the block, which is 128 bytes
     * after offset 4.
     */
    private int findStringEndPos(byte[] dataBuffer, int startPos) {
        for(int i = startPos ; i < dataBuffer.length ; i++) {
            if(dataBuffer[i] == '\0') {
                return i;
            }
        }
        return dataBuffer.length;
    }

    @Override
    public boolean phaserHttpFile(String remoteUrl, String outPutFileName) {
        HttpFileReader httpReader = new HttpFileReader();
        int length = httpReader.getFileSize(remoteUrl);
        if(length == -1) {
            return false;
        }
        // 1.读一个块
        byte[] firstBlockData = httpReader.readBytes(remoteUrl, false, length - BLOCK_SIZE, BLOCK_SIZE);
        if(firstBlockData != null && firstBlockData.length == BLOCK_SIZE) {
            ByteUtils.readInt(firstBlockData, 0);
        }

        return false;
    }
}
