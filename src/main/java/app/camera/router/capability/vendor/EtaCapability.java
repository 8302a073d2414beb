/*
 * A Capability subclass that adds no behaviour: the constructor and the static create factory both
 * pass the device on to Capability.
 */
package app.camera.router.capability.vendor;

import app.camera.router.capability.Capability;

import com.dalterex.app.core.modules.camera.model.Device;

/**
 * Jieli capability for the aoedi app mode.
 * It uses the common topic table of {@link Capability}.
 */
public class EtaCapability extends Capability {

    public EtaCapability(Device device) {
        super(device);
    }

    public static EtaCapability create(Device device) {
        return new EtaCapability(device);
    }
}
