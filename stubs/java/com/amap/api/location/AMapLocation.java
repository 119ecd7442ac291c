/*
 * Stand-in for the AMap location SDK (com.amap.api.location), which needs AMap's servers: a fix
 * from Android's LocationManager (see AMapLocationClient), with an error code (0 when it
 * succeeded) and the address Android's Geocoder gives for it.
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    private int mErrorCode;
    private String mErrorInfo = "success";
    private String mAddress = "";

    AMapLocation(Location location) {
        super(location);
    }

    AMapLocation(int errorCode, String errorInfo) {
        super("");
        mErrorCode = errorCode;
        mErrorInfo = errorInfo;
    }

    void setAddress(String address) {
        mAddress = address;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorInfo() {
        return mErrorInfo;
    }

    /** Which Android provider made the fix. */
    public int getLocationType() {
        return "gps".equals(getProvider()) ? 1 : 6;
    }

    public String getAddress() {
        return mAddress;
    }
}
