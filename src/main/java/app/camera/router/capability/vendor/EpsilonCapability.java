/*
 * A Capability subclass with no behaviour of its own: the constructor and the static create
 * factory both hand the device to Capability unchanged.
 */
package app.camera.router.capability.vendor;

import app.camera.router.capability.Capability;

import com.dalterex.app.core.modules.camera.model.Device;

/**
 * Jieli capability for the pioneer app mode.
 * It uses the common topic table of {@link Capability}.
 */
public class EpsilonCapability extends Capability {

    public EpsilonCapability(Device device) {
        super(device);
    }

    public static EpsilonCapability create(Device device) {
        return new EpsilonCapability(device);
    }
}
