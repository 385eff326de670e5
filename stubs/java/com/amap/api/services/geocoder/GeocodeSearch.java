// Stand-in for the AMap search SDK, written from the project's calls: reverse geocoding against the places data
// (PlaceData). The area is the nearest place's; the pois are the places within the query's radius, nearest first.
// Answers come on the main thread: code 0, or 27 (network error) when the places data can't be read.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.PlaceData;
import com.amap.api.services.core.PoiItem;

import java.util.List;

public class GeocodeSearch {
    private final Handler main = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {}

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) { this.listener = listener; }

    public void getFromLocationAsyn(RegeocodeQuery query) {
        RegeocodeResult result = null;
        if (PlaceData.all() != null && !PlaceData.all().isEmpty()) {
            PoiItem area = PlaceData.near(query.point, Double.MAX_VALUE).get(0);
            List<PoiItem> pois = PlaceData.near(query.point, query.radius);
            result = new RegeocodeResult(new RegeocodeAddress(area.getProvinceName(), area.getCityName(), area.getAdName(), pois));
        }
        final RegeocodeResult answer = result;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onRegeocodeSearched(answer, answer == null ? 27 : 0);
            }
        });
    }

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }
}
