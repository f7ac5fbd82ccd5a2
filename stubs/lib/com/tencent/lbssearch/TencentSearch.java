// Stand-in for the Tencent search SDK's TencentSearch (a search service no registry serves): answers from the place list in Places.
package com.tencent.lbssearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.lbssearch.httpresponse.HttpResponseListener;
import com.tencent.lbssearch.object.param.Geo2AddressParam;
import com.tencent.lbssearch.object.param.SearchParam;
import com.tencent.lbssearch.object.result.Geo2AddressResultObject;
import com.tencent.lbssearch.object.result.SearchResultObject;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

import java.util.ArrayList;

/** Keyword search and reverse geocoding; listeners are told on the main thread, as after a request. */
public class TencentSearch {
    private final Handler main = new Handler(Looper.getMainLooper());

    public TencentSearch(Context context) {
    }

    public void search(SearchParam param, HttpResponseListener<? super SearchResultObject> listener) {
        SearchResultObject result = new SearchResultObject();
        result.data = new ArrayList<>();
        for (Places.Place p : param.matches()) {
            SearchResultObject.SearchResultData d = new SearchResultObject.SearchResultData();
            d.title = p.title;
            d.address = p.address;
            d.latLng = new LatLng(p.lat, p.lon);
            result.data.add(d);
        }
        main.post(() -> listener.onSuccess(200, result));
    }

    /** The address of the place nearest to the point; a request without a point fails. */
    public void geo2address(Geo2AddressParam param, HttpResponseListener<? super Geo2AddressResultObject> listener) {
        LatLng at = param.getLocation();
        if (at == null) {
            main.post(() -> listener.onFailure(400, "location required", null));
            return;
        }
        Geo2AddressResultObject result = new Geo2AddressResultObject();
        result.result = new Geo2AddressResultObject.ReverseAddressResult();
        result.result.address = Places.nearest(at.getLatitude(), at.getLongitude()).address;
        main.post(() -> listener.onSuccess(200, result));
    }
}
