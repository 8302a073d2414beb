package com.baidu.location;

/**
 * Stand-in for Baidu Location SDK LocationClientOption: the request settings of a LocationClient.
 * The stand-in uses the scan span (update interval); the others are kept only.
 */
public class LocationClientOption {

    /** Which sources give positions: Hight_Accuracy = satellites and network. */
    public enum LocationMode {
        /**
         * Only Hight_Accuracy exists here; the Baidu SDK also offers Battery_Saving and
         * Device_Sensors.
         */
        Hight_Accuracy
    }

    public LocationMode locationMode = LocationMode.Hight_Accuracy;
    /** Milliseconds between results; below 1000 means one result only. */
    public int scanSpan;
    public boolean needDeviceDirect;
    public int timeOut;
    public String coorType = "gcj02";
    public boolean isNeedAddress;

    public void setLocationMode(LocationMode mode) {
        this.locationMode = mode;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setNeedDeviceDirect(boolean needDeviceDirect) {
        this.needDeviceDirect = needDeviceDirect;
    }

    public void setTimeOut(int timeOut) {
        this.timeOut = timeOut;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }
}
