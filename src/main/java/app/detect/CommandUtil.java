/*
 * Static helpers with no state. addCommand writes an unsupported entry into a command map.
 * downloadThumbnail fetches a thumbnail over the device's file transport and judges the result by
 * the file on disk. The remaining helpers test the device type, the GPS capacity and file names.
 */
package app.detect;

import app.dashcam.client.core.modules.device.cam.detect.entry.CommandEntry;
import app.device.cam.CameraCapabilities;
import lib.base.util.Logger;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.camera.model.Device;

import java.io.File;
import java.util.Map;

/**
 * Helpers of the MStar command tables and devices, some used for every camera type.
 */
public class CommandUtil {
    public static final String TAG = "CommandUtil";

    /**
     * Marks api as a function the camera lacks: its entry gets an empty command, so nothing is
     * sent for it and the setting is not offered.
     */
    public static void addCommand(Map<String, CommandEntry> commandMap, AbsApi api) {
        // Keyed by the enum name, so this replaces any earlier entry for the same api, and a later
        // put replaces it.
        commandMap.put(api.name(), new CommandEntry(""));
    }

    /**
     * Downloads the small thumbnail of a camera file (its thumbnail path) to the local thumbnail
     * path. A file of 1000 bytes or less counts as a failure and is deleted.
     */
    public static boolean downloadThumbnail(Device device, RemoteFile file) {
        if (file.thumbnailRemotePath == null || file.thumbnailRemotePath.isEmpty()) {
            return false;
        }
        File target = new File(file.getThumbnailLocalPath());
        try {
            // A failure here is only logged; the size check below decides the result, so a partial
            // or error file is caught there.
            device.getTransportLayer(Device.FILE_TP).download(file.thumbnailRemotePath, target, null, true);
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
        // A file of exactly 1000 bytes fails and is deleted; 1001 bytes succeeds.
        if (target.exists() && target.length() > 1000L) {
            return true;
        }
        if (target.exists()) {
            target.delete();
        }
        return false;
    }

    /** MStar cameras report their status on UDP 49142. */
    public static boolean needsUdpStatus(Device device) {
        return device.devApiType == 2;
    }

    /**
     * Whether the live GPS position is polled: the camera's GPS capacity when it reported one,
     * otherwise the app's GPS rules.
     */
    public static boolean isGpsSupported(Device device) {
        // -1 means the camera reported nothing. A reported 0 returns false without consulting the
        // app's rules.
        if (device.capacity.gps != -1) {
            return device.capacity.gps >= 1;
        }
        return CameraCapabilities.hasGpsSupport(device);
    }

    /** A parking recording: its name carries "PARK". */
    public static boolean isParkFile(String name) {
        // The match ignores case, so "park_001.mp4" and "clip_Park.MP4" both count.
        return name != null && name.toUpperCase().contains("PARK");
    }
}
