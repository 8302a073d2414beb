/*
 * A Capability subclass with no behaviour of its own; its only constructor hands the device to
 * Capability, and it has no create factory.
 */
package app.camera.router.capability.vendor;

import app.camera.router.capability.Capability;

import com.dalterex.app.core.modules.camera.model.Device;

/**
 * Jieli capability for the HP brand and the hpmizhi app mode.
 * It uses the common topic table of {@link Capability}.
 */
public class GammaCapability extends Capability {

    public GammaCapability(Device device) {
        super(device);
    }
}
