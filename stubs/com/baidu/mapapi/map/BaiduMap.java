/*
 * Stand-in for the Baidu map SDK's BaiduMap: keeps the map type, the map status, the location
 * layer settings and the overlays added to it; it draws nothing.
 */
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    private int mapType = MAP_TYPE_NORMAL;
    private MapStatus mapStatus;
    private boolean myLocationEnabled;
    private MyLocationConfiguration myLocationConfiguration;
    private final List<Overlay> overlays = new ArrayList<Overlay>();

    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    public int getMapType() {
        return mapType;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
        myLocationConfiguration = configuration;
    }

    public MyLocationConfiguration getLocationConfigeration() {
        return myLocationConfiguration;
    }

    public void animateMapStatus(MapStatusUpdate update) {
        mapStatus = update.mapStatus;
    }

    /**
     * Null until animateMapStatus, which applies at once here; a Baidu SDK map animates and always
     * has a status.
     */
    public MapStatus getMapStatus() {
        return mapStatus;
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.getOverlay();
        overlays.add(overlay);
        return overlay;
    }

    /** The overlays on the map, in the order they were added. */
    public List<Overlay> getOverlays() {
        return new ArrayList<Overlay>(overlays);
    }

    public void clear() {
        overlays.clear();
    }
}
