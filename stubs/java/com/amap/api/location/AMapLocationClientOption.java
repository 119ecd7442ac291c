/*
 * Stand-in for the AMap location SDK (see AMapLocation): how AMapLocationClient locates. The mode
 * picks Android's provider (Battery_Saving: the network one, else GPS); the time-out is unused,
 * as Android's providers have none.
 */
package com.amap.api.location;

public class AMapLocationClientOption {

    public enum AMapLocationMode {
        Battery_Saving, Device_Sensors, Hight_Accuracy
    }

    AMapLocationMode mMode = AMapLocationMode.Hight_Accuracy;
    boolean mNeedAddress = true;

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        mMode = mode;
        return this;
    }

    public AMapLocationClientOption setHttpTimeOut(long millis) {
        return this;
    }

    public AMapLocationClientOption setNeedAddress(boolean needAddress) {
        mNeedAddress = needAddress;
        return this;
    }
}
