/*
 * Same settings table as Capability, unchanged; AlphaCapability.create resolves to the inherited
 * static Capability.create and returns a plain Capability.
 */
package app.camera.router.capability.vendor;

import app.camera.router.capability.Capability;

import com.dalterex.app.core.modules.camera.model.Device;

/**
 * Jieli capability for the WJC brand and the yilu and lenovo app modes.
 * It uses the common topic table of {@link Capability}.
 */
public class AlphaCapability extends Capability {

    public AlphaCapability(Device device) {
        super(device);
    }
}
