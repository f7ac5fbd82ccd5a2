// Stand-in for the Tencent location SDK's TencentLocationRequest (a location device no registry serves), written from the app's callers.
package com.tencent.map.geolocation;

/** How often fixes come and how much of the place they name. */
public class TencentLocationRequest {
    public static final int REQUEST_LEVEL_GEO = 0;
    public static final int REQUEST_LEVEL_ADMIN_AREA = 3;

    long interval = 10000;
    int requestLevel = REQUEST_LEVEL_GEO;
    boolean allowGPS = true;

    public static TencentLocationRequest create() {
        return new TencentLocationRequest();
    }

    public TencentLocationRequest setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    public TencentLocationRequest setRequestLevel(int requestLevel) {
        this.requestLevel = requestLevel;
        return this;
    }

    public TencentLocationRequest setAllowGPS(boolean allowGPS) {
        this.allowGPS = allowGPS;
        return this;
    }
}
