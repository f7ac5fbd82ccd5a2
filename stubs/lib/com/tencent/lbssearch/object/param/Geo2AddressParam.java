// Stand-in for the Tencent search SDK's Geo2AddressParam (a search service no registry serves), written from the app's callers.
package com.tencent.lbssearch.object.param;

import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

/** A reverse geocoding request: the place at a point. */
public class Geo2AddressParam {
    private final LatLng location;

    public Geo2AddressParam(LatLng location) {
        this.location = location;
    }

    public LatLng getLocation() {
        return location;
    }
}
