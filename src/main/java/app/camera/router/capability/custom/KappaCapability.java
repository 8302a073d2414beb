/*
 * Same settings table as Capability, unchanged; KappaCapability.create resolves to the inherited
 * static Capability.create and returns a plain Capability.
 */
package app.camera.router.capability.custom;

import app.camera.router.capability.Capability;

import com.dalterex.app.core.modules.camera.model.Device;

/**
 * Jieli capability for the fenghang app mode.
 * It uses the common topic table of {@link Capability}.
 */
public class KappaCapability extends Capability {

    public KappaCapability(Device device) {
        super(device);
    }
}
