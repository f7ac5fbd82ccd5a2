// Stand-in for the Tencent map SDK's LatLng (a map renderer no registry serves), written from the app's callers.
package com.tencent.tencentmap.mapsdk.maps.model;

/** A point on the earth in degrees, with an altitude in metres. */
public class LatLng {
    private final double latitude;
    private final double longitude;
    private final double altitude;

    public LatLng(double latitude, double longitude) {
        this(latitude, longitude, 0);
    }

    public LatLng(double latitude, double longitude, double altitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getAltitude() {
        return altitude;
    }
}
