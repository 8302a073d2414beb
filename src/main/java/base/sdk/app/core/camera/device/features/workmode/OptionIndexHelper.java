package base.sdk.app.core.camera.device.features.workmode;

import app.device.capability.DeviceRules;

import com.dalterex.app.core.modules.camera.model.Device;

/**
 * Tells which cameras pick photo and video by work mode: on them a photo needs photo mode (0) and
 * recording needs video mode (1), each with its own live sub-modes (option lists).
 */
public final class OptionIndexHelper {

    private OptionIndexHelper() {
    }

    /** True for the live-mode models, whose work modes carry the live sub-mode options. */
    public static boolean isEnabled(Device device) {
        return DeviceRules.supportsLiveMode(device);
    }
}
