// Stand-in for the AMap search SDK, written from the project's calls: one page of a POI search.
package com.amap.api.services.poisearch;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;

import java.util.ArrayList;
import java.util.List;

public class PoiResult {
    private final PoiSearch.Query query;
    private final ArrayList<PoiItem> pois;
    private final int pageCount;
    private final List<SuggestionCity> suggestionCitys;

    PoiResult(PoiSearch.Query query, ArrayList<PoiItem> pois, int pageCount, List<SuggestionCity> suggestionCitys) {
        this.query = query;
        this.pois = pois;
        this.pageCount = pageCount;
        this.suggestionCitys = suggestionCitys;
    }

    public PoiSearch.Query getQuery() { return query; }

    public ArrayList<PoiItem> getPois() { return pois; }

    public int getPageCount() { return pageCount; }

    public List<SuggestionCity> getSearchSuggestionCitys() { return suggestionCitys; }
}
