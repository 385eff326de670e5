// Stand-in for the AMap search SDK, written from the project's calls: one place of the places data (see PlaceData).
package com.amap.api.services.core;

public class PoiItem {
    private final String title, typeDes, snippet, adName, cityName, provinceName;
    private final LatLonPoint point;

    PoiItem(String title, String typeDes, String snippet, String adName, String cityName, String provinceName, LatLonPoint point) {
        this.title = title;
        this.typeDes = typeDes;
        this.snippet = snippet;
        this.adName = adName;
        this.cityName = cityName;
        this.provinceName = provinceName;
        this.point = point;
    }

    public String getTitle() { return title; }

    public String getTypeDes() { return typeDes; }

    public String getSnippet() { return snippet; }

    public String getAdName() { return adName; }

    public String getCityName() { return cityName; }

    public String getProvinceName() { return provinceName; }

    public LatLonPoint getLatLonPoint() { return point; }
}
