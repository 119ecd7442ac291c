/*
 * Stand-in for the AMap search SDK (com.amap.api.services), whose route planning runs on AMap's
 * servers, which can't be reached here. The route it finds is the straight way between the
 * query's points.
 */
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

public class WalkPath extends Path {
    WalkPath(List<LatLonPoint> polyline) {
        super(polyline);
    }
}
