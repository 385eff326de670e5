// Stand-in for the AMap location SDK 1.x, written from the project's calls: positions come from Android's own
// LocationManager (network provider, plus GPS unless setGpsEnable(false)); each fix is named after the nearest place
// of the stand-in's places data (stubs/resources/amap-places.txt) and delivered on the main thread. Network fixes
// have provider "lbs"; minTime < 0 asks for one fix only.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.core.AMapLocException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PlaceData;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Passes Android's fixes on with their latitude and longitude unchanged, so they stay in WGS-84,
 * whereas the AMap location SDK reports positions in the GCJ-02 system used for maps of China; in
 * China the two can differ by hundreds of metres.
 */
public class LocationManagerProxy {
    private final LocationManager manager;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<AMapLocationListener, Request> requests = new HashMap<AMapLocationListener, Request>();
    private boolean gpsEnable = true;

    private LocationManagerProxy(Context context) {
        manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public static LocationManagerProxy getInstance(Context context) { return new LocationManagerProxy(context); }

    public void requestLocationData(String provider, long minTime, float minDistance, AMapLocationListener listener) {
        removeUpdates(listener);
        final Request request = new Request(provider, minTime, minDistance, listener);
        requests.put(listener, request);
        request.listen();
        main.post(new Runnable() {
            @Override
            public void run() {
                Location last = null;
                for (String p : request.providers()) {
                    Location l = manager.getAllProviders().contains(p) ? manager.getLastKnownLocation(p) : null;
                    if (l != null && (last == null || l.getTime() > last.getTime())) last = l;
                }
                if (last != null) request.onLocationChanged(last);
            }
        });
    }

    public void setGpsEnable(boolean enable) {
        gpsEnable = enable;
        for (Request r : requests.values()) {
            manager.removeUpdates(r);
            r.listen();
        }
    }

    public void removeUpdates(AMapLocationListener listener) {
        Request r = requests.remove(listener);
        if (r != null) manager.removeUpdates(r);
    }

    public void destroy() {
        for (Request r : requests.values()) manager.removeUpdates(r);
        requests.clear();
    }

    static AMapLocation toAMapLocation(Location fix) {
        String provider = LocationManager.GPS_PROVIDER.equals(fix.getProvider()) ? "gps" : "lbs";
        List<PoiItem> near = PlaceData.all() == null ? null
                : PlaceData.near(new LatLonPoint(fix.getLatitude(), fix.getLongitude()), Double.MAX_VALUE);
        if (near == null || near.isEmpty())
            return new AMapLocation(fix, provider, "", "", "", new AMapLocException(27, "网络错误"));
        PoiItem p = near.get(0);
        String city = p.getCityName().equals(p.getProvinceName()) ? "" : p.getCityName();
        return new AMapLocation(fix, provider, p.getProvinceName(), p.getCityName(),
                p.getProvinceName() + city + p.getAdName() + p.getSnippet(), new AMapLocException(0, "success"));
    }

    private class Request implements LocationListener {
        final String provider;
        final long minTime;
        final float minDistance;
        final AMapLocationListener listener;

        Request(String provider, long minTime, float minDistance, AMapLocationListener listener) {
            this.provider = provider;
            this.minTime = minTime;
            this.minDistance = minDistance;
            this.listener = listener;
        }

        List<String> providers() {
            List<String> list = new ArrayList<String>();
            if (!LocationManager.GPS_PROVIDER.equals(provider)) list.add(LocationManager.NETWORK_PROVIDER);
            if (gpsEnable || LocationManager.GPS_PROVIDER.equals(provider)) list.add(LocationManager.GPS_PROVIDER);
            return list;
        }

        void listen() {
            for (String p : providers())
                if (manager.getAllProviders().contains(p))
                    manager.requestLocationUpdates(p, Math.max(minTime, 0), minDistance, this, Looper.getMainLooper());
        }

        @Override
        public void onLocationChanged(Location fix) {
            if (requests.get(listener) != this) return;
            if (minTime < 0) removeUpdates(listener);
            listener.onLocationChanged(toAMapLocation(fix));
        }
    }
}
