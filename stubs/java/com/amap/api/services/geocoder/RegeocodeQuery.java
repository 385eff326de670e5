// Stand-in for the AMap search SDK, written from the project's calls: a reverse-geocode request (point, radius in
// metres; only AMap's own coordinates, "autonavi", exist here).
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {
    final LatLonPoint point;
    final float radius;

    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) { this.point = point; this.radius = radius; }
}
