// Stand-in for the Tencent map SDK's MapView (a map renderer no registry serves), written from the app's callers.
package com.tencent.tencentmap.mapsdk.maps;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

/** A plain area standing for the rendered map; its TencentMap keeps the camera. */
public class MapView extends View {
    private final TencentMap map = new TencentMap(this);

    public MapView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(0xE8, 0xF0, 0xE0));
    }

    public TencentMap getMap() {
        return map;
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }
}
