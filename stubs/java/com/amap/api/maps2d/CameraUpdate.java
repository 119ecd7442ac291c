/*
 * Stand-in for the AMap 2D map SDK (com.amap.api.maps2d), whose map tiles come from AMap's servers,
 * which can't be reached here. A plain map view: no tiles, just the points and lines the app puts
 * on it, drawn around the camera's centre; a tap gives the point under the finger.
 */
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;

public class CameraUpdate {
    final LatLng target;
    final float zoom;
    /** When set, the camera fits these bounds inside the view, less padding pixels on each side. */
    final LatLngBounds bounds;
    final int padding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }
}
