/*
 * Stand-in for the AMap search SDK (com.amap.api.services), whose route planning runs on AMap's
 * servers, which can't be reached here. The route it finds is the straight way between the
 * query's points.
 */
package com.amap.api.services.route;

/** Bus and ride routes are never asked for; the type only appears in the listener. */
public class BusRouteResult {
}
