// Stand-in for the Tencent map SDK's Projection (a map renderer no registry serves), written from the app's callers.
package com.tencent.tencentmap.mapsdk.maps;

import android.graphics.Point;

import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

/** Screen pixels to places for the camera at the time it was taken (Web Mercator, 256 pixels a tile). */
public class Projection {
    private final CameraPosition camera;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    /** The place under a point of the map view; its centre is the camera's target. */
    public LatLng fromScreenLocation(Point point) {
        double world = 256 * Math.pow(2, camera.zoom);
        double lat = Math.toRadians(camera.target.getLatitude());
        double x = (camera.target.getLongitude() + 180) / 360 * world + point.x - width / 2.0;
        double y = (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * world + point.y - height / 2.0;
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / world)))), x / world * 360 - 180);
    }
}
