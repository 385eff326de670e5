// Stand-in for the AMap location SDK 1.x, written from the project's calls: a fix with the names AMap gives it
// (province/city keep their 省/市 suffix, e.g. "浙江省", "杭州市"; municipalities are "上海市" for both).
package com.amap.api.location;

import android.location.Location;

import com.amap.api.location.core.AMapLocException;

public class AMapLocation extends Location {
    private final String province, city, address;
    private final AMapLocException exception;

    public AMapLocation(Location fix, String provider, String province, String city, String address, AMapLocException exception) {
        super(fix);
        setProvider(provider);
        this.province = province;
        this.city = city;
        this.address = address;
        this.exception = exception;
    }

    public String getProvince() { return province; }

    public String getCity() { return city; }

    public String getAddress() { return address; }

    public AMapLocException getAMapException() { return exception; }
}
