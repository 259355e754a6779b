/*
 * Stand-in for the Baidu map SDK's BitmapDescriptor: the drawable resource of a marker or
 * location icon.
 */
package com.baidu.mapapi.map;

public class BitmapDescriptor {

    public final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
