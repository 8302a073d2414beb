/*
 * A Capability subclass that adds nothing of its own: the constructor and the static create
 * factory both pass the device straight to the Capability constructor.
 */
package app.camera.router.capability.vendor;

import app.camera.router.capability.Capability;

import com.dalterex.app.core.modules.camera.model.Device;

/**
 * Jieli capability for the PEZTIO brand and the peztio and navycrest app modes.
 * It uses the common topic table of {@link Capability}.
 */
public class DeltaCapability extends Capability {

    public DeltaCapability(Device device) {
        super(device);
    }

    public static DeltaCapability create(Device device) {
        return new DeltaCapability(device);
    }
}
