// Stand-in for the Tencent map SDK's TencentMap (a map renderer no registry serves), written from the app's callers.
package com.tencent.tencentmap.mapsdk.maps;

import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

/** The map a MapView shows: its camera, moved by moveCamera; nothing is drawn. */
public class TencentMap {
    private final MapView view;
    /** Where a new map looks until it is moved: the centre of Beijing, city level. */
    CameraPosition camera = new CameraPosition(new LatLng(39.9087, 116.3975), 10f, 0f, 0f);

    TencentMap(MapView view) {
        this.view = view;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.position;
    }

    public Projection getProjection() {
        return new Projection(camera, view.getWidth(), view.getHeight());
    }
}
