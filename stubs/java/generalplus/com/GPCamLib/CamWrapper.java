package generalplus.com.GPCamLib;

/**
 * Stand-in for the GeneralPlus GPCamLib SDK: the camera's default address and the wrapper calls the
 * app makes. The real wrapper drives the camera through a native library; the stand-in has none,
 * so every command reports that it was not sent (-1) and the file-name mapping is only kept.
 */
public class CamWrapper {

    /** Address of a GeneralPlus camera on its own Wi-Fi access point. */
    public static final String COMMAND_URL = "192.168.25.1";

    private static CamWrapper instance;

    private String fileNameMapping;
    private boolean newFile;

    public static synchronized CamWrapper getComWrapperInstance() {
        if (instance == null) {
            instance = new CamWrapper();
        }
        return instance;
    }

    /** Asks the camera for its status; returns the command index, or -1 when not sent. */
    public int GPCamSendGetStatus() {
        return -1;
    }

    /** Stops the playback of a camera file; returns the command index, or -1 when not sent. */
    public int GPCamSendStartPlayback(int index) {
        return -1;
    }

    public int GPCamSendStopPlayback() {
        return -1;
    }

    /** Sets how file-name prefixes map to folders and extensions, e.g. "A=MOVI,avi;J=PICT,jpg". */
    public void GPCamSetFileNameMapping(String mapping) {
        fileNameMapping = mapping;
    }

    /** Applies the mapping set last to the file list. */
    public void GPCamCheckFileMapping() {
    }

    public void setIsNewFile(boolean isNewFile) {
        newFile = isNewFile;
    }
}
