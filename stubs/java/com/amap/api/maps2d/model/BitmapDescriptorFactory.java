// Stand-in for the AMap 2D map SDK, written from the project's calls: icons from drawable resources.
package com.amap.api.maps2d.model;

public class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resourceId) { return new BitmapDescriptor(resourceId); }
}
