/*
 * Callback for location results.
 */
package com.baidu.location;

/**
 * Stand-in for Baidu Location SDK BDLocationListener: receives the results of a LocationClient.
 */
public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
