// Stand-in for the AMap 2D map SDK, written from the project's calls: makes CameraUpdates.
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.LatLng;

public class CameraUpdateFactory {
    public static CameraUpdate changeLatLng(LatLng target) { return new CameraUpdate(target, null); }

    public static CameraUpdate zoomTo(float zoom) { return new CameraUpdate(null, zoom); }
}
