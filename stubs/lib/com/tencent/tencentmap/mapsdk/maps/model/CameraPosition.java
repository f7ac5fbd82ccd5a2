// Stand-in for the Tencent map SDK's CameraPosition (a map renderer no registry serves), written from the app's callers.
package com.tencent.tencentmap.mapsdk.maps.model;

/** Where the map looks: its centre, zoom level, tilt and rotation. */
public class CameraPosition {
    public final LatLng target;
    public final float zoom;
    public final float tilt;
    public final float bearing;

    public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }
}
