// Stand-in for the Tencent search SDK's Geo2AddressResultObject (a search service no registry serves), written from the app's callers.
package com.tencent.lbssearch.object.result;

import com.tencent.lbssearch.httpresponse.BaseObject;

/** The address at the point a reverse geocoding request asked about. */
public class Geo2AddressResultObject extends BaseObject {
    public ReverseAddressResult result;

    public static class ReverseAddressResult {
        public String address;
    }
}
