// Stand-in for the AMap 2D map SDK, written from the project's calls: how the my-location dot would be drawn
// (kept, not drawn: the stand-in map draws nothing).
package com.amap.api.maps2d.model;

public class MyLocationStyle {
    private BitmapDescriptor icon;
    private int strokeColor, radiusFillColor;
    private float strokeWidth;

    public MyLocationStyle myLocationIcon(BitmapDescriptor icon) { this.icon = icon; return this; }

    public MyLocationStyle strokeColor(int color) { strokeColor = color; return this; }

    public MyLocationStyle radiusFillColor(int color) { radiusFillColor = color; return this; }

    public MyLocationStyle strokeWidth(float width) { strokeWidth = width; return this; }
}
