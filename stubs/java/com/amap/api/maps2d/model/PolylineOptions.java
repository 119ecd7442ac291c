/*
 * Stand-in for the AMap 2D map SDK (com.amap.api.maps2d), whose map tiles come from AMap's servers,
 * which can't be reached here. A plain map view: no tiles, just the points and lines the app puts
 * on it, drawn around the camera's centre; a tap gives the point under the finger.
 */
package com.amap.api.maps2d.model;

import java.util.ArrayList;
import java.util.List;

public class PolylineOptions {
    private final List<LatLng> points = new ArrayList<>();

    public PolylineOptions add(LatLng point) {
        points.add(point);
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }
}
