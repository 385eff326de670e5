// Stand-in for the AMap 2D map SDK, written from the project's calls: a camera change (new centre and/or zoom).
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;

public class CameraUpdate {
    private final LatLng target;
    private final Float zoom;

    CameraUpdate(LatLng target, Float zoom) { this.target = target; this.zoom = zoom; }

    CameraPosition apply(CameraPosition c) {
        return new CameraPosition(target == null ? c.target : target, zoom == null ? c.zoom : zoom);
    }
}
