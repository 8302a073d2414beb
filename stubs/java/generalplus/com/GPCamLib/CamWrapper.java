package generalplus.com.GPCamLib;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

/**
 * Stand-in for the GeneralPlus GPCamLib SDK: the wrapper the app drives the camera through. The real wrapper
 * talks to the camera through a native library and reports each answer (command index, ACK or NAK, mode, command
 * id, data) to the view handler as a status callback; the stand-in plays the {@link StandInCamera} plugged in and
 * answers at once the same way. Without a connected camera every command reports that it was not sent (-1).
 */
public class CamWrapper {

    /** Address of a GeneralPlus camera on its own Wi-Fi access point. */
    public static final String COMMAND_URL = "192.168.25.1";
    public static final int COMMAND_PORT = 8081;

    public static final int GPSOCK_MODE_General = 0;
    public static final int GPSOCK_MODE_Record = 1;
    public static final int GPSOCK_MODE_CapturePicture = 2;
    public static final int GPSOCK_MODE_Playback = 3;
    public static final int GPSOCK_MODE_Menu = 4;
    public static final int GPSOCK_TYPE_ACK = 2;
    public static final int GPSOCK_TYPE_NAK = 3;

    /** Message what and bundle keys of a status callback. */
    public static final int GPCALLBACKTYPE_CAMSTATUS = 0;
    public static final String GPCALLBACKSTATUSTYPE_CMDINDEX = "CmdIndex";
    public static final String GPCALLBACKSTATUSTYPE_CMDTYPE = "CmdType";
    public static final String GPCALLBACKSTATUSTYPE_CMDMODE = "CmdMode";
    public static final String GPCALLBACKSTATUSTYPE_CMDID = "CmdID";
    public static final String GPCALLBACKSTATUSTYPE_DATASIZE = "DataSize";
    public static final String GPCALLBACKSTATUSTYPE_DATA = "Data";

    private static CamWrapper instance;

    private Handler viewHandler;
    /** The camera connected to; it answers while still plugged in. */
    private StandInCamera linked;
    private int cmdIndex;
    private String downloadPath;
    /** The file list handed out at the last list read; file indexes point into it. */
    private List<File> listed;

    public static synchronized CamWrapper getComWrapperInstance() {
        if (instance == null) {
            instance = new CamWrapper();
        }
        return instance;
    }

    /** Where status callbacks go. */
    public void SetViewHandler(Handler handler, int viewIndex) {
        // viewIndex is ignored, so one handler gets every callback.
        viewHandler = handler;
    }

    /** Connects to the camera; 0 when connected, -1 when no camera answers. */
    public synchronized int GPCamConnectToDevice(String ipAddress, int port) {
        // Ignores ipAddress and port and takes whichever camera is plugged in; after a replug,
        // commands fail with -1 until this is called again, because connected() needs the same
        // camera.
        linked = StandInCamera.current();
        listed = null;
        return linked == null ? -1 : 0;
    }

    /** Asks the camera for its status; returns the command index, or -1 when not sent. */
    public synchronized int GPCamSendGetStatus() {
        StandInCamera camera = connected();
        return camera == null ? -1 : answer(true, GPSOCK_MODE_General, 1, camera.status());
    }

    /** Device mode: 0 record, 1 capture, 2 playback, 3 menu. */
    public synchronized int GPCamSendSetMode(int mode) {
        StandInCamera camera = connected();
        return camera == null ? -1 : answer(camera.setMode(mode), GPSOCK_MODE_General, 0, null);
    }

    /** Starts recording when stopped, stops it when recording. */
    public synchronized int GPCamSendRecordCmd() {
        StandInCamera camera = connected();
        return camera == null ? -1 : answer(camera.toggleRecording(), GPSOCK_MODE_Record, 0, null);
    }

    public synchronized int GPCamSendAudioOnOff(boolean isOn) {
        StandInCamera camera = connected();
        return camera == null ? -1 : answer(camera.setMic(isOn), GPSOCK_MODE_Record, 1, null);
    }

    public synchronized int GPCamSendCapturePicture() {
        StandInCamera camera = connected();
        return camera == null ? -1 : answer(camera.capture(), GPSOCK_MODE_CapturePicture, 0, null);
    }

    /** Reads the card's file list; the answer (playback command 2) carries the file count. */
    public synchronized int GPCamSendGetFullFileList() {
        StandInCamera camera = connected();
        if (camera == null) {
            return -1;
        }
        listed = camera.files();
        int count = listed.size();
        return answer(true, GPSOCK_MODE_Playback, 2, new byte[]{(byte) count, (byte) (count >> 8), (byte) (count >> 16), (byte) (count >> 24)});
    }

    /** Name of the file at this position of the list read last, null past its end. */
    public synchronized String GPCamGetFileName(int index) {
        File f = file(index);
        return f == null ? null : f.getName();
    }

    public synchronized int GPCamGetFileSize(int index) {
        File f = file(index);
        return f == null ? -1 : (int) f.length();
    }

    /** Fills time with the file's year - 2000, month, day, hour, minute, second. */
    public synchronized boolean GPCamGetFileTime(int index, byte[] time) {
        File f = file(index);
        if (f == null || time == null || time.length < 6) {
            return false;
        }
        System.arraycopy(StandInCamera.time(f), 0, time, 0, 6);
        return true;
    }

    public synchronized int GPCamSendDeleteFile(int index) {
        StandInCamera camera = connected();
        if (camera == null) {
            return -1;
        }
        File f = file(index);
        return answer(f != null && f.delete(), GPSOCK_MODE_Playback, 8, null);
    }

    /** Where the next file transfer (GPCamSendGetFileRawdata) writes the file. */
    public synchronized void SetGPCamSetDownloadPath(String filePath) {
        downloadPath = filePath;
    }

    /** Copies the file at this position of the list read last to the download path (playback command 5). */
    public synchronized int GPCamSendGetFileRawdata(int index) {
        StandInCamera camera = connected();
        if (camera == null) {
            return -1;
        }
        File f = file(index);
        boolean done = f != null && downloadPath != null;
        try {
            if (done) {
                Files.copy(f.toPath(), new File(downloadPath).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException e) {
            done = false;
        }
        return answer(done, GPSOCK_MODE_Playback, 5, null);
    }

    /** Starts the playback of a camera file; returns the command index, or -1 when not sent. */
    public synchronized int GPCamSendStartPlayback(int index) {
        StandInCamera camera = connected();
        // Checks only that the index is in the list; no video stream starts.
        return camera == null ? -1 : answer(file(index) != null, GPSOCK_MODE_Playback, 0, null);
    }

    public synchronized int GPCamSendStopPlayback() {
        StandInCamera camera = connected();
        return camera == null ? -1 : answer(true, GPSOCK_MODE_Playback, 6, null);
    }

    /**
     * Sets how file-name prefixes map to folders and extensions, e.g. "A=MOVI,avi;J=PICT,jpg". The stand-in's card
     * holds its files under their full names, so there is nothing to map.
     */
    public void GPCamSetFileNameMapping(String mapping) {
    }

    /** Applies the mapping set last to the file list; nothing to apply here (see GPCamSetFileNameMapping). */
    public void GPCamCheckFileMapping() {
    }

    /** Tells the library whether the camera's firmware uses the new file format; the stand-in serves its files as they are. */
    public void setIsNewFile(boolean isNewFile) {
    }

    private StandInCamera connected() {
        return linked != null && linked == StandInCamera.current() ? linked : null;
    }

    private File file(int index) {
        return connected() == null || listed == null || index < 0 || index >= listed.size() ? null : listed.get(index);
    }

    /** Reports the camera's answer to a new command to the view handler; returns the command's index. */
    private int answer(boolean done, int mode, int cmdId, byte[] data) {
        int index = ++cmdIndex;
        GPCamStatusCallBack(index, done ? GPSOCK_TYPE_ACK : GPSOCK_TYPE_NAK, mode, cmdId, data == null ? 0 : data.length, data);
        return index;
    }

    void GPCamStatusCallBack(int i32CMDIndex, int i32Type, int i32Mode, int i32CMDID, int i32DataSize, byte[] pbyData) {
        if (viewHandler == null) {
            return;
        }
        Message msg = viewHandler.obtainMessage(GPCALLBACKTYPE_CAMSTATUS);
        Bundle bundle = new Bundle();
        bundle.putInt(GPCALLBACKSTATUSTYPE_CMDINDEX, i32CMDIndex);
        bundle.putInt(GPCALLBACKSTATUSTYPE_CMDTYPE, i32Type);
        bundle.putInt(GPCALLBACKSTATUSTYPE_CMDMODE, i32Mode);
        bundle.putInt(GPCALLBACKSTATUSTYPE_CMDID, i32CMDID);
        bundle.putInt(GPCALLBACKSTATUSTYPE_DATASIZE, i32DataSize);
        bundle.putByteArray(GPCALLBACKSTATUSTYPE_DATA, pbyData);
        msg.setData(bundle);
        viewHandler.sendMessage(msg);
    }
}
