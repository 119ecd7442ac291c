/*
 * Stand-in for the AMap 2D map SDK (com.amap.api.maps2d), whose map tiles come from AMap's servers,
 * which can't be reached here. A plain map view: no tiles, just the points and lines the app puts
 * on it, drawn around the camera's centre; a tap gives the point under the finger.
 */
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;

public class CameraUpdateFactory {
    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        return new CameraUpdate(target, zoom, null, 0);
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(new LatLng((bounds.southwest.latitude + bounds.northeast.latitude) / 2,
                (bounds.southwest.longitude + bounds.northeast.longitude) / 2), 0, bounds, padding);
    }
}
