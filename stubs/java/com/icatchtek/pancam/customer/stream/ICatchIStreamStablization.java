package com.icatchtek.pancam.customer.stream;

/**
 * Stand-in for the iCatch SDK (com.icatchtek): the stabilization control of a live stream.
 */
public interface ICatchIStreamStablization {
}
