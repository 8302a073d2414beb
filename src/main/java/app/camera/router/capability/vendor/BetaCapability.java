/*
 * Same settings table as Capability, unchanged; BetaCapability.create resolves to the inherited
 * static Capability.create and returns a plain Capability.
 */
package app.camera.router.capability.vendor;

import app.camera.router.capability.Capability;

import com.dalterex.app.core.modules.camera.model.Device;

/**
 * Jieli capability for the pasens brand and the pasens and carpotato app modes.
 * It uses the common topic table of {@link Capability}.
 */
public class BetaCapability extends Capability {

    public BetaCapability(Device device) {
        super(device);
    }
}
