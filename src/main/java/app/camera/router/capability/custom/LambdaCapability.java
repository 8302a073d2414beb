/*
 * Same settings table as Capability, unchanged; its own static create hides Capability.create, so
 * LambdaCapability.create returns this subclass rather than the base class.
 */
package app.camera.router.capability.custom;

import app.camera.router.capability.Capability;

import com.dalterex.app.core.modules.camera.model.Device;

/**
 * Jieli capability for the helloxd app mode.
 * It uses the common topic table of {@link Capability}.
 */
public class LambdaCapability extends Capability {

    public LambdaCapability(Device device) {
        super(device);
    }

    public static LambdaCapability create(Device device) {
        return new LambdaCapability(device);
    }
}
