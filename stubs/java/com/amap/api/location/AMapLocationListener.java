// Stand-in for the AMap location SDK 1.x, written from the project's calls: the 1.x listener extends Android's LocationListener.
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {
    void onLocationChanged(AMapLocation location);
}
