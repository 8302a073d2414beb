package com.icatchtek.control.customer;

/**
 * Stand-in for the iCatch SDK (com.icatchtek): the camera's identity (model, firmware).
 */
public class ICatchCameraInfo {
}
