/*
 * A Capability subclass that adds nothing: the constructor and the static create factory both pass
 * the device unchanged to the Capability constructor.
 */
package app.camera.router.capability.vendor;

import app.camera.router.capability.Capability;

import com.dalterex.app.core.modules.camera.model.Device;

/**
 * Jieli capability for the lingjing app mode.
 * It uses the common topic table of {@link Capability}.
 */
public class ThetaCapability extends Capability {

    public ThetaCapability(Device device) {
        super(device);
    }

    public static ThetaCapability create(Device device) {
        return new ThetaCapability(device);
    }
}
