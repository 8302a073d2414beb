package com.icatchtek.control.customer;

/**
 * Stand-in for the iCatch SDK (com.icatchtek): helper functions of a camera link.
 */
public class ICatchCameraAssist {
}
