package com.icatchtek.control.customer;

/**
 * Stand-in for the iCatch SDK (com.icatchtek): the camera's numbered properties (settings). Without
 * a session no property is supported, reads give -1 and writes fail.
 */
public class ICatchCameraProperty {

    public boolean supportProperty(int propertyId) {
        return false;
    }

    public int getCurrentPropertyValue(int propertyId) {
        return -1;
    }

    public boolean setPropertyValue(int propertyId, int value) {
        return false;
    }

    public boolean setStringPropertyValue(int propertyId, String value) {
        return false;
    }
}
