/*
 * Stand-in for the AMap 2D map SDK (com.amap.api.maps2d), whose map tiles come from AMap's servers,
 * which can't be reached here. A plain map view: no tiles, just the points and lines the app puts
 * on it, drawn around the camera's centre; a tap gives the point under the finger.
 */
package com.amap.api.maps2d.model;

import java.util.List;

public class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    /** The smallest box around the points. */
    public LatLngBounds(List<LatLng> points) {
        double south = 90, west = 180, north = -90, east = -180;
        for (LatLng point : points) {
            south = Math.min(south, point.latitude);
            north = Math.max(north, point.latitude);
            west = Math.min(west, point.longitude);
            east = Math.max(east, point.longitude);
        }
        southwest = new LatLng(south, west);
        northeast = new LatLng(north, east);
    }
}
