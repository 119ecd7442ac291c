/*
 * Stand-in for the AMap 2D map SDK (com.amap.api.maps2d), whose map tiles come from AMap's servers,
 * which can't be reached here. A plain map view: no tiles, just the points and lines the app puts
 * on it, drawn around the camera's centre; a tap gives the point under the finger.
 */
package com.amap.api.maps2d.overlay;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.Path;

import java.util.ArrayList;
import java.util.List;

/** A found way on the map: its line, with a marker at the start and at the target. */
class RouteOverlay {
    private final AMap map;
    private final LatLng start;
    private final LatLng target;
    private final List<LatLng> points = new ArrayList<>();
    private final List<Object> shown = new ArrayList<>();

    RouteOverlay(AMap map, Path path, LatLonPoint start, LatLonPoint target) {
        this.map = map;
        this.start = latLng(start);
        this.target = latLng(target);
        for (LatLonPoint point : path.getPolyline()) {
            points.add(latLng(point));
        }
    }

    private static LatLng latLng(LatLonPoint point) {
        return new LatLng(point.getLatitude(), point.getLongitude());
    }

    /** The line carries no step markers, so there is nothing to hide. */
    public void setNodeIconVisibility(boolean visible) {
    }

    public void addToMap() {
        PolylineOptions line = new PolylineOptions();
        for (LatLng point : points) {
            line.add(point);
        }
        shown.add(map.addPolyline(line));
        shown.add(map.addMarker(new MarkerOptions().position(start)));
        shown.add(map.addMarker(new MarkerOptions().position(target)));
    }

    public void removeFromMap() {
        for (Object item : shown) {
            map.remove(item);
        }
        shown.clear();
    }

    public void zoomToSpan() {
        map.moveCamera(CameraUpdateFactory.newLatLngBounds(new LatLngBounds(points), 50));
    }
}
