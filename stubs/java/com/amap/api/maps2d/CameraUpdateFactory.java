/*
 * Stand-in for the AMap 2D map SDK (com.amap.api.maps2d), whose map tiles come from AMap's servers,
 * which can't be reached here. A plain map view: no tiles, just the points and lines the app puts
 * on it, drawn around the camera's centre; a tap gives the point under the finger.
 */
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.LatLng;

public class CameraUpdateFactory {
    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        return new CameraUpdate(target, zoom);
    }
}
