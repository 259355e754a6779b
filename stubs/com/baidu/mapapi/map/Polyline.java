/*
 * Stand-in for the Baidu map SDK's Polyline: a line through points.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public final class Polyline extends Overlay {

    private final List<LatLng> points;
    private final int color;
    private final boolean dottedLine;

    Polyline(PolylineOptions options) {
        points = options.points;
        color = options.color;
        dottedLine = options.dottedLine;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public int getColor() {
        return color;
    }

    public boolean isDottedLine() {
        return dottedLine;
    }
}
