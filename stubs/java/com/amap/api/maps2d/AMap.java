/*
 * Stand-in for the AMap 2D map SDK (com.amap.api.maps2d), whose map tiles come from AMap's servers,
 * which can't be reached here. A plain map view: no tiles, just the points and lines the app puts
 * on it, drawn around the camera's centre; a tap gives the point under the finger.
 */
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {
    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    private final MapView view;
    final List<MarkerOptions> markers = new ArrayList<>();
    final List<PolylineOptions> lines = new ArrayList<>();
    LatLng center = new LatLng(0, 0);
    float zoom = 10;
    OnMapClickListener clickListener;

    AMap(MapView view) {
        this.view = view;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        clickListener = listener;
    }

    public MarkerOptions addMarker(MarkerOptions options) {
        markers.add(options);
        view.invalidate();
        return options;
    }

    public PolylineOptions addPolyline(PolylineOptions options) {
        lines.add(options);
        view.invalidate();
        return options;
    }

    /** Takes a marker or a line that addMarker or addPolyline put on the map off it again. */
    public void remove(Object markerOrLine) {
        markers.remove(markerOrLine);
        lines.remove(markerOrLine);
        view.invalidate();
    }

    public void clear() {
        markers.clear();
        lines.clear();
        view.invalidate();
    }

    public void moveCamera(CameraUpdate update) {
        center = update.target;
        zoom = update.zoom;
        if (update.bounds != null) {
            // The largest zoom at which the bounds still fit (256 pixels span the world at zoom 0).
            double span = Math.max(update.bounds.northeast.latitude - update.bounds.southwest.latitude,
                    update.bounds.northeast.longitude - update.bounds.southwest.longitude);
            int room = Math.min(view.getWidth(), view.getHeight()) - 2 * update.padding;
            zoom = span <= 0 || room <= 0 ? 15 : (float) (Math.log(room * 360 / (256 * span)) / Math.log(2));
        }
        view.invalidate();
    }
}
