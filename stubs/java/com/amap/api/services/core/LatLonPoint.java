/*
 * Stand-in for the AMap search SDK (com.amap.api.services), whose route planning runs on AMap's
 * servers, which can't be reached here. The route it finds is the straight way between the
 * query's points.
 */
package com.amap.api.services.core;

public class LatLonPoint {
    private final double latitude;
    private final double longitude;

    public LatLonPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
