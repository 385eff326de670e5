// Stand-in for the AMap 2D map SDK, written from the project's calls: an icon, kept as its drawable resource id.
package com.amap.api.maps2d.model;

public class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) { this.resourceId = resourceId; }

    public int getResourceId() { return resourceId; }
}
