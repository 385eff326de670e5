// Stand-in for the AMap search SDK, written from the project's calls: a city holding places that match a keyword
// not found in the searched city.
package com.amap.api.services.core;

public class SuggestionCity {
    final String cityName;
    final int suggestionNum;

    public SuggestionCity(String cityName, int suggestionNum) { this.cityName = cityName; this.suggestionNum = suggestionNum; }

    public String getCityName() { return cityName; }
}
