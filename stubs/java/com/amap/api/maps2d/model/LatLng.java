/*
 * Stand-in for the AMap 2D map SDK (com.amap.api.maps2d), whose map tiles come from AMap's servers,
 * which can't be reached here. A plain map view: no tiles, just the points and lines the app puts
 * on it, drawn around the camera's centre; a tap gives the point under the finger.
 */
package com.amap.api.maps2d.model;

public class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
