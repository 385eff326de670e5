// Stand-in for the AMap search SDK, written from the project's calls: the named area of a point (AMap's names with
// their suffixes, e.g. "浙江省", "杭州市", "西湖区") and the places around it, nearest first.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.PoiItem;

import java.util.List;

public class RegeocodeAddress {
    private final String province, city, district;
    private final List<PoiItem> pois;

    RegeocodeAddress(String province, String city, String district, List<PoiItem> pois) {
        this.province = province;
        this.city = city;
        this.district = district;
        this.pois = pois;
    }

    public String getProvince() { return province; }

    public String getCity() { return city; }

    public String getDistrict() { return district; }

    public List<PoiItem> getPois() { return pois; }
}
