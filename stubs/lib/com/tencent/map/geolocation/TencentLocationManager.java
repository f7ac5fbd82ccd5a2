// Stand-in for the Tencent location SDK's TencentLocationManager (a location device no registry serves): fixes from Android's location service.
package com.tencent.map.geolocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.tencent.lbssearch.Places;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells each listener the device's last known fix (GPS, else network) at once and then every
 * interval until removeUpdates; a device with no fix yet reports the first place of Places. At the
 * admin-area level the fix names the address and city of the nearest place.
 */
public class TencentLocationManager {
    private static TencentLocationManager instance;
    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<TencentLocationListener> listeners = new ArrayList<>();

    private TencentLocationManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized TencentLocationManager getInstance(Context context) {
        if (instance == null) instance = new TencentLocationManager(context);
        return instance;
    }

    /** 0: the request is taken. */
    public int requestLocationUpdates(TencentLocationRequest request, TencentLocationListener listener) {
        listeners.add(listener);
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!listeners.contains(listener)) return;
                listener.onLocationChanged(fix(request), 0, "OK");
                main.postDelayed(this, request.interval);
            }
        });
        return 0;
    }

    public void removeUpdates(TencentLocationListener listener) {
        listeners.remove(listener);
    }

    private TencentLocation fix(TencentLocationRequest request) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location last = null;
        try {
            if (request.allowGPS) last = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (last == null) last = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException e) {
            last = null;
        }
        Places.Place first = Places.ALL.get(0);
        double lat = last != null ? last.getLatitude() : first.lat;
        double lon = last != null ? last.getLongitude() : first.lon;
        Places.Place near = Places.nearest(lat, lon);
        boolean named = request.requestLevel >= TencentLocationRequest.REQUEST_LEVEL_ADMIN_AREA;
        return new TencentLocation(lat, lon, last != null ? last.getAltitude() : 0, last != null ? last.getAccuracy() : 30f,
                last != null ? last.getBearing() : 0f, named ? near.address : "", named ? near.city : "");
    }
}
