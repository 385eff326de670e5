// Stand-in for the AMap search SDK, written from the project's calls: POI search over the places data (PlaceData).
// A place matches when its name or address contains the keyword, its type is one of the '|'-separated categories
// and its city is the query's ("杭州" or "杭州市"; "" = everywhere), all three optional, and it lies within the bound
// if one is set (nearest first when asked). Pages are 0-based. Answers come on the main thread: code 0, or 27
// (network error) when the places data can't be read. A keyword with no match in the city suggests the cities
// where it matches.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PlaceData;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PoiSearch {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) { this.query = query; }

    public void setBound(SearchBound bound) { this.bound = bound; }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) { this.listener = listener; }

    public void searchPOIAsyn() {
        PoiResult result = null;
        if (PlaceData.all() != null) {
            List<PoiItem> found = find(query.city);
            List<SuggestionCity> suggestions = new ArrayList<SuggestionCity>();
            if (found.isEmpty() && !query.keyword.isEmpty() && !query.city.isEmpty()) {
                Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
                for (PoiItem p : find("")) counts.put(p.getCityName(), counts.containsKey(p.getCityName()) ? counts.get(p.getCityName()) + 1 : 1);
                for (Map.Entry<String, Integer> e : counts.entrySet()) suggestions.add(new SuggestionCity(e.getKey(), e.getValue()));
            }
            int from = Math.min(query.pageNum * query.pageSize, found.size());
            result = new PoiResult(query, new ArrayList<PoiItem>(found.subList(from, Math.min(from + query.pageSize, found.size()))),
                    (found.size() + query.pageSize - 1) / query.pageSize, suggestions);
        }
        final PoiResult answer = result;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onPoiSearched(answer, answer == null ? 27 : 0);
            }
        });
    }

    private List<PoiItem> find(String city) {
        List<PoiItem> places = bound != null && bound.distanceSort ? PlaceData.near(bound.centre, bound.radius) : PlaceData.all();
        List<String> types = Arrays.asList(query.category.split("\\|"));
        String c = city.endsWith("市") ? city.substring(0, city.length() - 1) : city;
        List<PoiItem> list = new ArrayList<PoiItem>();
        for (PoiItem p : places)
            if ((query.keyword.isEmpty() || p.getTitle().contains(query.keyword) || p.getSnippet().contains(query.keyword))
                    && (query.category.isEmpty() || types.contains(p.getTypeDes()))
                    && (c.isEmpty() || p.getCityName().equals(c) || p.getCityName().equals(c + "市"))
                    && (bound == null || PlaceData.distance(bound.centre, p.getLatLonPoint()) <= bound.radius))
                list.add(p);
        return list;
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemDetailSearched(PoiItemDetail detail, int rCode);
    }

    public static class Query {
        final String keyword, category, city;
        int pageSize = 20, pageNum;

        public Query(String keyword, String category, String city) {
            this.keyword = keyword == null ? "" : keyword;
            this.category = category == null ? "" : category;
            this.city = city == null ? "" : city;
        }

        public void setPageSize(int pageSize) { this.pageSize = pageSize; }

        public void setPageNum(int pageNum) { this.pageNum = pageNum; }
    }

    public static class SearchBound {
        final LatLonPoint centre;
        final int radius;
        final boolean distanceSort;

        public SearchBound(LatLonPoint centre, int radius, boolean distanceSort) {
            this.centre = centre;
            this.radius = radius;
            this.distanceSort = distanceSort;
        }
    }
}
