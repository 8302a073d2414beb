/*
 * A Capability subclass with no behaviour of its own: the constructor and the static create
 * factory both hand the device to Capability.
 */
package app.camera.router.capability.vendor;

import app.camera.router.capability.Capability;

import com.dalterex.app.core.modules.camera.model.Device;

/**
 * Jieli capability for the kroad app mode.
 * It uses the common topic table of {@link Capability}.
 */
public class ZetaCapability extends Capability {

    public ZetaCapability(Device device) {
        super(device);
    }

    public static ZetaCapability create(Device device) {
        return new ZetaCapability(device);
    }
}
