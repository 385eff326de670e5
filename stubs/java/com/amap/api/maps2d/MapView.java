// Stand-in for the AMap 2D map SDK, written from the project's calls: a plain FrameLayout (usable from layout XML)
// holding an AMap. Nothing is drawn but a background; touches pan the camera and tap markers (see AMap); a marker's
// info window is a child view placed above the marker.
package com.amap.api.maps2d;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;

public class MapView extends FrameLayout {
    private static final String KEY = "com.amap.api.maps2d.camera";
    private AMap map;

    public MapView(Context context) { this(context, null); }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getBackground() == null) setBackgroundColor(0xFFF2EFE9);
    }

    public void onCreate(Bundle savedInstanceState) {
        double[] c = savedInstanceState == null ? null : savedInstanceState.getDoubleArray(KEY);
        map = new AMap(this, c == null ? null : new CameraPosition(new LatLng(c[0], c[1]), (float) c[2]));
    }

    public AMap getMap() {
        if (map == null) onCreate(null);
        return map;
    }

    public void onResume() { getMap().activateLocation(); }

    public void onPause() { getMap().deactivateLocation(); }

    public void onDestroy() { getMap().destroy(); }

    public void onSaveInstanceState(Bundle outState) {
        CameraPosition c = getMap().getCameraPosition();
        outState.putDoubleArray(KEY, new double[]{c.target.latitude, c.target.longitude, c.zoom});
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) { return getMap().touch(event); }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        getMap().placeInfoWindow();
    }
}
