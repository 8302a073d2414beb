/*
 * Adds one entry, the AI settings command, to the fields that ConfigSection already holds.
 */
package app.camera.device.api2;

import app.dashcam.client.core.modules.device.cam.detect.entry.CommandEntry;
import app.device.cam.ConfigSection;

/**
 * A camera's command map that also names its AI settings command (aiCmd); without one the AI
 * settings row opens nothing.
 */
public class Api2CmdMap extends ConfigSection {

    /**
     * Null unless a camera's map sets it.
     */
    public CommandEntry aiCmd;
}
