// Stand-in for the Tencent map SDK's CameraUpdate (a map renderer no registry serves), written from the app's callers.
package com.tencent.tencentmap.mapsdk.maps;

import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;

/** A move of the map's camera, given to TencentMap.moveCamera. */
public class CameraUpdate {
    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
