/*
 * Stand-in for the Baidu location SDK's BDLocation: one fix (latitude, longitude) and the address
 * found for it, as LocationClient hands it on.
 */
package com.baidu.location;

public class BDLocation {

    private final double latitude;
    private final double longitude;
    private final String addrStr;

    BDLocation(double latitude, double longitude, String addrStr) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.addrStr = addrStr;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** The address of the fix, or null when none was asked for or found. */
    public String getAddrStr() {
        return addrStr;
    }
}
