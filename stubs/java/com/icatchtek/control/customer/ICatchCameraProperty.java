package com.icatchtek.control.customer;

/**
 * Stand-in for the iCatch SDK (com.icatchtek): the camera's numbered properties (settings) of the
 * {@link StandInCamera} plugged in. Without one, or for a property it lacks, no property is
 * supported, reads give -1 and writes fail; a value the property does not take is refused.
 */
public class ICatchCameraProperty {

    public boolean supportProperty(int propertyId) {
        StandInCamera cam = StandInCamera.current();
        return cam != null && cam.supports(propertyId);
    }

    public int getCurrentPropertyValue(int propertyId) {
        StandInCamera cam = StandInCamera.current();
        return cam == null ? -1 : cam.get(propertyId);
    }

    public boolean setPropertyValue(int propertyId, int value) {
        StandInCamera cam = StandInCamera.current();
        return cam != null && cam.set(propertyId, value);
    }

    public boolean setStringPropertyValue(int propertyId, String value) {
        StandInCamera cam = StandInCamera.current();
        return cam != null && value != null && cam.set(propertyId, value);
    }
}
