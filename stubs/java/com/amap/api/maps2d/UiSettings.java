// Stand-in for the AMap 2D map SDK, written from the project's calls: the map's control switches (kept; the
// stand-in map draws no controls).
package com.amap.api.maps2d;

public class UiSettings {
    private boolean myLocationButtonEnabled, zoomControlsEnabled = true;

    public void setMyLocationButtonEnabled(boolean enabled) { myLocationButtonEnabled = enabled; }

    public void setZoomControlsEnabled(boolean enabled) { zoomControlsEnabled = enabled; }
}
