// Stand-in for the Tencent location SDK's TencentLocation (a location device no registry serves), written from the app's callers.
package com.tencent.map.geolocation;

/** One fix: where the device is and, at the admin-area level, the place and city it is in. */
public class TencentLocation {
    private final double latitude;
    private final double longitude;
    private final double altitude;
    private final float accuracy;
    private final float bearing;
    private final String address;
    private final String city;

    TencentLocation(double latitude, double longitude, double altitude, float accuracy, float bearing, String address, String city) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
        this.accuracy = accuracy;
        this.bearing = bearing;
        this.address = address;
        this.city = city;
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

    public float getAccuracy() {
        return accuracy;
    }

    public float getBearing() {
        return bearing;
    }

    /** The device's heading; the same as the bearing of its movement here. */
    public double getDirection() {
        return bearing;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getVillage() {
        return "";
    }

    /** Whether the fix is inside mainland China (1), as every place of the list is. */
    public Integer getAreaStat() {
        return 1;
    }
}
