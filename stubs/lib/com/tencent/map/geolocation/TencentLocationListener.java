// Stand-in for the Tencent location SDK's TencentLocationListener (a location device no registry serves), written from the app's callers.
package com.tencent.map.geolocation;

public interface TencentLocationListener {
    /** A fix; error 0 when it is good. */
    void onLocationChanged(TencentLocation location, int error, String reason);

    void onStatusUpdate(String name, int status, String desc);
}
